/* Stand-in for Glide's RequestOptions (an AAR): the placeholder and error images of a request. */
package unnamed;

public class ImageOptions {
    public int placeholderId;
    public int errorId;

    public ImageOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public ImageOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    protected void copyFrom(ImageOptions other) {
        if (other.placeholderId != 0) {
            placeholderId = other.placeholderId;
        }
        if (other.errorId != 0) {
            errorId = other.errorId;
        }
    }
}
