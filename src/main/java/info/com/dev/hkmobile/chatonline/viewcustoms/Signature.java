package info.com.dev.hkmobile.chatonline.viewcustoms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad that draws the finger's path in black on white.
 */
public class Signature extends View {
    /** Side of the bitmap when the view has not been laid out yet. */
    private static final int DEFAULT_SIZE = 200;
    private Path path = new Path();
    private Paint paint = new Paint();

    public Signature(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Wipes the drawing. */
    public void clear() {
        path.reset();
        invalidate();
    }

    /**
     * The drawing as a bitmap of the view's size.
     */
    public Bitmap getBitmapSign() {
        int width = getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background drawable has no bounds before layout, so the white is painted here too.
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
