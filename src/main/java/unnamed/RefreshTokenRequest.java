/*
 * Builds a refresh request: the constructor hands the base class the string "refresh_token" and
 * keeps the token in a field tagged with the same key. The overridden setters return this request
 * so calls can be chained.
 */
package unnamed;

public class RefreshTokenRequest extends BaseRequest {
    @FieldKey("refresh_token")
    private String refreshToken;

    public RefreshTokenRequest(HttpTransport httpTransport, RequestListener requestListener, AuthClient authClient, String refreshToken) {
        super(httpTransport, requestListener, authClient, "refresh_token");
        // getClass() throws NullPointerException on a null token, so a null value is rejected
        // before it is stored.
        refreshToken.getClass();
        this.refreshToken = refreshToken;
    }

    @Override
    public DataMap set(String str, Object obj) {
        // Routes through addParameter instead of the base set.
        return (RefreshTokenRequest) super.addParameter(str, obj);
    }

    @Override
    public BaseRequest addParameter(String str, Object obj) {
        return (RefreshTokenRequest) super.addParameter(str, obj);
    }

    @Override
    public BaseRequest setScope(String str) {
        super.setScope(str);
        return this;
    }

    @Override
    public BaseRequest setClient(AuthClient authClient) {
        // The client is assigned before the argument check runs.
        this.client = authClient;
        AppContext.checkArgument(authClient.fragment == null);
        return this;
    }
}
