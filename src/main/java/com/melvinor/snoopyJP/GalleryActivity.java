/*
 * Shows one image file, named in the launching intent's extras and read from the app's folder on
 * external storage, and lets the user drag it within limits derived from the display and image
 * sizes. onTouch turns drags into clamped scrollBy calls on the image view. It treats a short
 * press-to-release movement as a tap that toggles the back button. The limits are computed once
 * the bitmap is set, and again on configuration changes, which also recenter the view.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

public class GalleryActivity extends Activity 
implements View.OnClickListener, View.OnTouchListener
{
    private ImageView imageView;
    private ImageButton backButton;

    private float touchDownX;
    private float touchDownY;

    private int maxScrollX;
    private int maxScrollY;

    boolean controlsVisible;
    private Handler  					handler = new GalleryHandler( this );
   
    /**
     * Returns half the amount by which the second size exceeds the first, else 0.
     * computeScrollLimits passes the display width first, so a 1000-pixel scaled width on an
     * 800-pixel display gives (1000 - 800) / 2 = 100.
     */
    private static int centerOffset(int drawableSize, int screenSize)
    {
        if (drawableSize < screenSize)
        {
            return (screenSize - drawableSize) / 2;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Shrinks delta so that origin plus delta stays within -limit to limit. With origin 80 and
     * limit 100, a delta of 50 would reach 130 and is cut to 20. A delta of -250 would reach -170
     * and becomes -180, landing exactly on -100.
     */
    private static int clampScroll(int delta, int origin, int limit)
    {
        if (delta + origin < -limit)
        {
            return -(origin + limit);
        }
        else if (delta + origin > limit)
        {
            return limit - origin;
        }
        else
        {
            return delta;
        }
    }

    /**
     * INVISIBLE hides the button but keeps its layout space, so toggling does not shift other
     * views.
     */
    final void updateControlsVisibility()
    {
        if (this.controlsVisible)
        {
            this.backButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.backButton.setVisibility(View.INVISIBLE);
        }
    }

    private float lastTouchX;
    private float lastTouchY;

    /**
     * The step is measured from touchDownX/Y, which onTouch moves to the latest point after each
     * ACTION_MOVE, so each call scrolls only by the movement since the previous event. An axis
     * whose limit is zero is not scrolled at all.
     */
    private void scrollByDrag(float touchX, float touchY)
    {
        int dx = 0;
        int dy = 0;

        if (this.maxScrollX != 0)
        {
            dx = clampScroll((int)(this.touchDownX - touchX), this.imageView.getScrollX(), this.maxScrollX);
        }

        if (this.maxScrollY != 0)
        {
            dy = clampScroll((int)(this.touchDownY - touchY), this.imageView.getScrollY(), this.maxScrollY);
        }

        this.imageView.scrollBy(dx, dy);
    }

    /**
     * Needs a drawable already set on imageView, which is why onCreate calls this only after
     * setImageBitmap.
     */
    private void computeScrollLimits()
    {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Drawable drawable = this.imageView.getDrawable();

        int displayHeight = display.getHeight();
        int scaledHeight  = display.getWidth() * display.getHeight() / drawable.getIntrinsicWidth();

        int scaledWidth = drawable.getIntrinsicWidth() * display.getHeight() / drawable.getIntrinsicHeight();

        this.maxScrollX = centerOffset(display.getWidth(), scaledWidth);
        this.maxScrollY = centerOffset(display.getHeight(), displayHeight);
    }

    @Override
    public void onClick(View v)
    {
        this.imageView.scrollTo(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Display size can change with the configuration, so the limits are recomputed before the
        // view returns to scroll 0,0.
        computeScrollLimits();
        this.imageView.scrollTo(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);

        this.controlsVisible = true;
        this.imageView = (ImageView)findViewById(R.id.back);
        
        // Expects a "files" array and a "firstPage" index in the extras. The index picks the
        // single file shown, resolved under Android/data/ plus the package name on external
        // storage.
        Bundle b = getIntent().getExtras();
        String[] files = b.getStringArray("files");
        int firstPage = b.getInt("firstPage");

        File androidStorage = Environment.getExternalStorageDirectory();
        String packageLocation = androidStorage.getAbsolutePath()
                + "/Android/data/" + getPackageName();
        File packageDir = new File( packageLocation);
        File file = new File(packageDir, files[firstPage] );
       
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        this.imageView.setImageBitmap(bmp);
        this.imageView.setOnTouchListener(this);

        computeScrollLimits();
        // Negating the limit starts the view at the negative end of the range that clampScroll
        // enforces, rather than at the centre.
        this.imageView.setScrollX(this.maxScrollX * -1);

        this.backButton = (ImageButton)findViewById(R.id.backBtn);
        this.backButton.setOnClickListener( new GalleryBackListener( this )  );  //BUTTON BACK 
        
        // Notify the handler after 3 seconds
        handler.sendEmptyMessageDelayed( 0, 3000 );
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev)
    {
        float touchX = ev.getX();
        float touchY = ev.getY();

        switch (ev.getAction())
        {
        case MotionEvent.ACTION_MOVE:
            {
                scrollByDrag(touchX, touchY);

                this.touchDownX = touchX;
                this.touchDownY = touchY;
                break;
            }
        // touchDownX/Y move with every drag step, while lastTouchX/Y stay at the press point for
        // the tap test on release.
        case MotionEvent.ACTION_DOWN:
            {
                this.touchDownX = touchX;
                this.touchDownY = touchY;

                this.lastTouchX = touchX;
                this.lastTouchY = touchY;
                break;
            }
        case MotionEvent.ACTION_UP:
            {
                scrollByDrag(touchX, touchY);

                // Determine if it was a tap...
                float tapRange = 10.0f;
                double distanceDragged = Math.sqrt( (touchX - this.lastTouchX) * (touchX - this.lastTouchX) + 
                                         (touchY - this.lastTouchY) * (touchY - this.lastTouchY));
                // Compares the straight-line distance from press to release. A press at 100,100
                // released at 106,108 is exactly 10 pixels away, so it is not a tap, while one
                // released at 105,105 (about 7.1) is a tap.
                if (distanceDragged < tapRange)
                {
                	this.controlsVisible = !this.controlsVisible;
                    this.updateControlsVisibility();
                }
            }
        }

        // Returning true for every event keeps this view receiving the MOVE and UP events that
        // follow each DOWN.
        return true;
    }
}
