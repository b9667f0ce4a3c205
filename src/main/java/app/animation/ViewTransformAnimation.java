/*
 * Keeps per-view transform state (alpha, pivot, rotation, scale, translation) in a zero-length
 * Animation attached to the view, so the framework calls applyTransformation on each draw and gets
 * the matrix from computeMatrix. Callers get the instance through of(), which looks it up in a
 * weak map keyed by view or creates one. Each transform setter first records the current
 * transformed footprint with updateBounds, then changes the field, then invalidateParent repaints
 * the union of the old and new footprints in the parent. The alpha setter only invalidates the
 * view itself.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An animation attached to a view that applies alpha, pivot, rotation, scale
 * and translation to it, one instance per view.
 */
public final class ViewTransformAnimation extends Animation {
	public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Weak keys let a view and its entry be collected; the instance reaches its view only through
	 * viewRef.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> animators;

	static {
		animators = new WeakHashMap<View, ViewTransformAnimation>();
	}

	/**
	 * Weak so the animation does not keep its view alive; every use checks the referent for null
	 * first.
	 */
	private final WeakReference<View> viewRef;

	private final Camera camera = new Camera();

	private float alpha = 1;

	/**
	 * Stays false until setPivotX or setPivotY runs, and until then computeMatrix pivots on the
	 * view's centre. Setting either pivot marks both as set, so the other one is then used as
	 * stored (0 if never given).
	 */
	private boolean pivotSet;
	private float pivotX;
	private float pivotY;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float scaleX = 1;
	private float scaleY = 1;
	private float translationX;
	private float translationY;

	/**
	 * bounds holds the footprint from before the latest change, in parent coordinates;
	 * invalidBounds and matrix are reused scratch objects for calculateBounds.
	 */
	private final RectF bounds = new RectF();
	private final RectF invalidBounds = new RectF();
	private final Matrix matrix = new Matrix();

	private ViewTransformAnimation(View view) {
		// Zero duration with fill-after keeps the transformation applied once the animation ends,
		// which is what makes the stored state persist on screen.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	/**
	 * Builds rotation, then scale, then translation, each about the pivot. Camera rotates about
	 * the origin, so the pre/post translate pair moves the pivot there and back. For scale, with w
	 * = 100, px = 50 and sX = 2, postScale doubles x and the offset is -(50/100)*(200-100) = -50,
	 * which keeps x = 50 fixed.
	 */
	private void computeMatrix(Matrix transform, View view) {
		final float w = view.getWidth();
		final float h = view.getHeight();

		final float px = pivotSet ? pivotX : w / 2;
		final float py = pivotSet ? pivotY : h / 2;

		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotationZ;
		if (rX != 0 || rY != 0 || rZ != 0) {
			Camera camera = this.camera;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(transform);
			camera.restore();

			transform.preTranslate(-px, -py);
			transform.postTranslate(px, py);
		}

		final float sX = scaleX;
		final float sY = scaleY;
		if (sX != 1 || sY != 1) {
			transform.postScale(sX, sY);
			transform.postTranslate(-(px / w) * (sX * w - w), -(py / h) * (sY * h - h));
		}

		transform.postTranslate(translationX, translationY);
	}

	/**
	 * Returns the animation attached to {@code view}, creating and attaching a new one if needed.
	 */
	public static ViewTransformAnimation of(View view) {
		ViewTransformAnimation animator = animators.get(view);
		// A new instance is made when the view's current animation is no longer this one, since
		// state held by a detached instance would never be drawn.
		if (animator == null || animator != view.getAnimation()) {
			animator = new ViewTransformAnimation(view);
			animators.put(view, animator);
		}
		return animator;
	}

	/**
	 * Maps the untransformed view rect through the current matrix and offsets it by the view's
	 * left and top to get parent coordinates; the swaps keep left <= right and top <= bottom.
	 */
	private void calculateBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());

		final Matrix matrix = this.matrix;
		matrix.reset();
		computeMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());

		if (bounds.right < bounds.left) {
			final float f = bounds.right;
			bounds.right = bounds.left;
			bounds.left = f;
		}
		if (bounds.bottom < bounds.top) {
			final float f = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = f;
		}
	}

	// Invalidates the union of the previous and the new transformed bounds in the parent.
	private void invalidateParent() {
		final View view = viewRef.get();
		if (view != null && view.getParent() != null) {
			final RectF invalidBounds = this.invalidBounds;
			calculateBounds(invalidBounds, view);
			// bounds was filled by updateBounds before the field changed, so the union covers both
			// where the view was and where it now is.
			invalidBounds.union(bounds);
			((View) view.getParent()).invalidate(
					(int) Math.floor(invalidBounds.left),
					(int) Math.floor(invalidBounds.top),
					(int) Math.ceil(invalidBounds.right),
					(int) Math.ceil(invalidBounds.bottom));
		}
	}

	/**
	 * Must run before a transform field changes so that bounds holds the old footprint for
	 * invalidateParent.
	 */
	private void updateBounds() {
		final View view = viewRef.get();
		if (view != null) {
			calculateBounds(bounds, view);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			computeMatrix(t.getMatrix(), view);
		}
	}

	public float getAlpha() {
		return alpha;
	}

	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getScrollX() {
		View view = viewRef.get();
		return view == null ? 0 : view.getScrollX();
	}

	public int getScrollY() {
		View view = viewRef.get();
		return view == null ? 0 : view.getScrollY();
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	/**
	 * Layout left plus translationX only; scale and rotation do not affect the result.
	 */
	public float getX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getLeft() + translationX;
	}

	public float getY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getTop() + translationY;
	}

	/**
	 * Alpha does not change the footprint, so invalidating the view is enough here.
	 */
	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			final View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	public void setPivotX(float pivotX) {
		// The !pivotSet test makes the first call take effect even when the value equals the
		// stored 0.
		if (!pivotSet || this.pivotX != pivotX) {
			updateBounds();
			pivotSet = true;
			this.pivotX = pivotX;
			invalidateParent();
		}
	}

	public void setPivotY(float pivotY) {
		if (!pivotSet || this.pivotY != pivotY) {
			updateBounds();
			pivotSet = true;
			this.pivotY = pivotY;
			invalidateParent();
		}
	}

	public void setRotationZ(float rotationZ) {
		if (this.rotationZ != rotationZ) {
			updateBounds();
			this.rotationZ = rotationZ;
			invalidateParent();
		}
	}

	public void setRotationX(float degrees) {
		if (this.rotationX != degrees) {
			updateBounds();
			this.rotationX = degrees;
			invalidateParent();
		}
	}

	public void setRotationY(float degrees) {
		if (this.rotationY != degrees) {
			updateBounds();
			this.rotationY = degrees;
			invalidateParent();
		}
	}

	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			updateBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			updateBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}

	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			updateBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			updateBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	/**
	 * Converts an absolute position into a translation from the layout position, e.g. left 40 and
	 * x 100 give translationX 60.
	 */
	public void setX(float x) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationX(x - view.getLeft());
		}
	}

	public void setY(float y) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationY(y - view.getTop());
		}
	}
}
