package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Indeterminate spinner centered in a non-clickable layout.
 */
public class ProgressSpinnerView extends RelativeLayout
{
    public final ProgressBar spinner;

    public ProgressSpinnerView(Context context, int size, int style)
    {
        super( context );

        setClickable( false );

        spinner = new ProgressBar( context, null, style );
        spinner.setIndeterminate( true );
        spinner.setClickable( false );

        LayoutParams spinnerLayoutParams;

        // MATCH_PARENT and WRAP_CONTENT pass through unchanged. Any other size is taken as dp.
        if ( size == LayoutParams.MATCH_PARENT || size == LayoutParams.WRAP_CONTENT )
        {
            spinnerLayoutParams = new LayoutParams( size, size );
        }
        else
        {
            // For example, 40 dp at a density of 2 gives 80 px.
            int adjustedSize = AppLovinSdkUtils.dpToPx( context, size );
            spinnerLayoutParams = new LayoutParams( adjustedSize, adjustedSize );
        }
        spinnerLayoutParams.addRule( CENTER_IN_PARENT );
        spinner.setLayoutParams( spinnerLayoutParams );

        addView( spinner );
    }

    public void setColor(int color)
    {
        // SRC_IN keeps the drawable's shape and replaces its color.
        spinner.getIndeterminateDrawable().setColorFilter( color, PorterDuff.Mode.SRC_IN );
    }
}
