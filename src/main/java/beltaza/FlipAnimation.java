/*
 * Animation that turns the view about the X axis with a Camera over a fixed 1.5 s, passing each
 * interpolated time to an optional FlipListener. initialize creates the Camera, and each frame
 * builds the rotation matrix around (pivotX, pivotY).
 */
package beltaza;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private Camera camera;
    private final float pivotX;
    private final float pivotY;
    private FlipListener listener;

    private final boolean reverse;

    public interface FlipListener {
        public void onFlipProgress(float progress);
    }

    public FlipAnimation(float centerX, float pivotY, boolean reverse) {
        this.pivotX = centerX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        this.setDuration(1500L);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        if(listener != null) {
            listener.onFlipProgress(interpolatedTime);
        }

        // 开始与结束角度
        float fromDegrees = 0;
        float toDegrees = 0;
        if(reverse) {
            fromDegrees = 0;
            toDegrees = 180;
        } else if(!reverse) {
            fromDegrees = 360;
            toDegrees = 180;
        }

        // Example: reverse at t=0.25 gives 45°, and at t=0.75 gives 135° − 180 = −45°; forward at
        // t=0.25 gives 315°. The jump at t=0.5 is between edge-on angles, so the view never shows
        // mirrored.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        // 是否翻转
        boolean flip = interpolatedTime > 0.5f;
        if(flip) {
            degrees = degrees - 180;
        }

        // 透视
        float centerZ = 310f;
        // Depth is 310 × (0.5 − |t − 0.5|): 0 at both ends and 155 at t=0.5, so the depth offset
        // peaks mid-flip.
        centerZ *= (0.5f - Math.abs(interpolatedTime - 0.5f));

        // 获取Matrix
        Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.translate(0.0f, 0.0f, centerZ);
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the turn
        // happen around (pivotX, pivotY) instead of the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }
}
