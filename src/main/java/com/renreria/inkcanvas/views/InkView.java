package com.renreria.inkcanvas.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.InkCanvas;
import com.renreria.ink.rasterization.Layer;
import com.renreria.ink.rasterization.StrokePaint;
import com.renreria.ink.rasterization.StrokeRenderer;
import com.renreria.ink.utils.Utils;
import com.renreria.inkcanvas.Stroke;
import com.renreria.inkcanvas.control.InkContext;
import com.renreria.inkcanvas.control.InkRenderingHandler;

import java.nio.FloatBuffer;

/**
 * Shows the strokes of its InkContext and the stroke being drawn. All rendering runs on the
 * InkRenderingHandler's thread, onto the InkCanvas made when the surface becomes available:
 * the strokes layer holds the finished strokes, the frame layer those plus the stroke in progress,
 * and the view layer what is shown. Finished strokes are kept in model coordinates and drawn
 * through the transformation matrix; the stroke in progress arrives in view coordinates.
 */
public class InkView extends TextureView implements TextureView.SurfaceTextureListener {

	/**
	 * Takes over the view's touch input.
	 */
	public interface Controller {
		void bind(InkView inkView);
	}

	public interface DrawingContext {
		/**
		 * Called when a stroke begins; throws if the stroke cannot be drawn as configured.
		 */
		void validateDrawingOperation();
	}

	public interface OnViewLifecycleListener {
		void onSurfaceAvailable(int width, int height);

		void onSurfaceDestroyed();
	}

	private static final float STROKE_WIDTH = 4f;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

	private StrokePaint strokePaint = new StrokePaint();
	private Matrix transformationMatrix = new Matrix();
	private DrawingContext drawingContext;
	private OnViewLifecycleListener viewLifecycleListener;
	private InkContext inkContext;

	private InkCanvas canvas;
	private Layer viewLayer, strokesLayer, frameLayer;
	private StrokeRenderer strokeRenderer;
	private int surfaceWidth, surfaceHeight;

	private final InkRenderingHandler renderingHandler = new InkRenderingHandler() {
		@Override
		public void onSurfaceAvailable(SurfaceTexture texture, int width, int height) {
			surfaceWidth = width;
			surfaceHeight = height;
			canvas = new InkCanvas();
			viewLayer = canvas.createLayer(width, height);
			strokesLayer = canvas.createLayer(width, height);
			frameLayer = canvas.createLayer(width, height);
			strokeRenderer = new StrokeRenderer(canvas, strokePaint, width, height);
			onRenderView();
		}

		@Override
		public boolean onSurfaceDestroyed(SurfaceTexture texture) {
			strokeRenderer.dispose();
			viewLayer.dispose();
			strokesLayer.dispose();
			frameLayer.dispose();
			canvas = null;
			return true;
		}

		@Override
		public void onClearStrokes() {
			canvas.clearLayer(strokesLayer);
			canvas.clearLayer(frameLayer);
		}

		@Override
		public void onResetStrokeRenderer() {
			strokeRenderer.setStrokePaint(strokePaint);
		}

		/**
		 * Redraws every stroke of the InkContext that the view can show.
		 */
		@Override
		public void onRenderView() {
			onClearStrokes();
			if (inkContext != null) {
				StrokePaint paint = new StrokePaint();
				RectF area = new RectF();
				for (Stroke stroke : inkContext.getStrokesList()) {
					transformationMatrix.mapRect(area, stroke.getBounds());
					if (area.intersects(0, 0, surfaceWidth, surfaceHeight)) {
						drawStroke(stroke, paint);
					}
				}
			}
			onResetStrokeRenderer();
			canvas.setTarget(frameLayer);
			canvas.drawLayer(strokesLayer, BlendMode.BLENDMODE_NORMAL);
			present();
		}

		@Override
		public void onDrawStroke(PathUtils.Phase phase, PathChunk path, PathChunk prelimPath) {
			if (phase == PathUtils.Phase.BEGIN) {
				onResetStrokeRenderer();
				strokeRenderer.reset();
			}
			boolean isFinal = phase == PathUtils.Phase.END;
			strokeRenderer.drawPath(path, isFinal);
			if (isFinal) {
				strokeRenderer.blendStroke(strokesLayer, BlendMode.BLENDMODE_NORMAL);
				canvas.clearLayer(frameLayer);
				canvas.setTarget(frameLayer);
				canvas.drawLayer(strokesLayer, BlendMode.BLENDMODE_NORMAL);
			} else {
				if (prelimPath != null) {
					strokeRenderer.drawPrelimPoints(prelimPath);
				}
				// The frame is restored from the finished strokes where the stroke changed, then
				// the stroke's new part (and its prediction) goes over it.
				canvas.setTarget(frameLayer, strokeRenderer.getStrokeUpdatedArea());
				canvas.drawLayer(strokesLayer, BlendMode.BLENDMODE_OVERWRITE);
				strokeRenderer.blendStrokeUpdatedArea(frameLayer, BlendMode.BLENDMODE_NORMAL);
			}
			present();
		}
	};

	public InkView(Context context) {
		this(context, null);
	}

	public InkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setWidth(STROKE_WIDTH);
		setSurfaceTextureListener(this);
	}

	public void initialize(OnViewLifecycleListener viewLifecycleListener, InkContext inkContext) {
		this.viewLifecycleListener = viewLifecycleListener;
		this.inkContext = inkContext;
	}

	public void setDrawingContext(DrawingContext drawingContext) {
		this.drawingContext = drawingContext;
	}

	/**
	 * Draws a part of the stroke in progress; the END phase finishes it.
	 */
	public void renderStroke(PathUtils.Phase phase, PathChunk path, PathChunk prelimPath) {
		if (phase == PathUtils.Phase.BEGIN && drawingContext != null) {
			drawingContext.validateDrawingOperation();
		}
		if (canvas != null && phase != PathUtils.Phase.UNKNOWN) {
			renderingHandler.handleDrawStroke(phase, path, prelimPath);
		}
	}

	/**
	 * Redraws all strokes, e.g. after strokes were added or erased or the view was transformed.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (canvas != null) {
			renderingHandler.handleRenderView();
		}
	}

	public StrokePaint getStrokePaint() {
		return strokePaint;
	}

	/**
	 * The paint of the strokes begun from now on.
	 */
	public void setStrokePaint(StrokePaint strokePaint) {
		this.strokePaint = strokePaint;
	}

	/**
	 * The inking width, which the paint takes back when erasing ends.
	 */
	public float getStrokeWidth() {
		return STROKE_WIDTH;
	}

	/**
	 * The colour the eraser paints with.
	 */
	public int getBackgroundColor() {
		return BACKGROUND_COLOR;
	}

	/**
	 * @param mx - maps the strokes' model coordinates to the view
	 */
	public void setTransformationMatrix(Matrix mx) {
		transformationMatrix.set(mx);
	}

	/**
	 * The layer the canvas presents, for reading what the view shows.
	 */
	public Layer getViewLayer() {
		return viewLayer;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		renderingHandler.handleSurfaceAvailable(texture, width, height);
		if (viewLifecycleListener != null) {
			viewLifecycleListener.onSurfaceAvailable(width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		boolean released = renderingHandler.handleSurfaceDestroyed(texture);
		if (viewLifecycleListener != null) {
			viewLifecycleListener.onSurfaceDestroyed();
		}
		return released;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}

	/**
	 * Shows the frame layer. Runs on the rendering thread.
	 */
	private void present() {
		canvas.clearLayer(viewLayer);
		canvas.setTarget(viewLayer);
		canvas.drawLayer(frameLayer, BlendMode.BLENDMODE_NORMAL);
	}

	/**
	 * Draws a finished stroke onto the strokes layer through the transformation matrix, with its
	 * own colour, width and blend mode. Runs on the rendering thread.
	 */
	private void drawStroke(Stroke stroke, StrokePaint paint) {
		int size = stroke.getSize();
		int stride = stroke.getStride();
		FloatBuffer points = Utils.createNativeFloatBuffer(stroke.getPoints(), 0, size);
		PathUtils.transformPathCoordinates(points, size, stride, transformationMatrix);
		float scale = transformationMatrix.mapRadius(1f);
		if (Float.isNaN(stroke.getWidth())) {
			for (int i = 2; i < size; i += stride) {
				points.put(i, points.get(i) * scale);
			}
		}
		paint.setColor(stroke.getColor());
		paint.setWidth(stroke.getWidth() * scale);
		strokeRenderer.setStrokePaint(paint);
		strokeRenderer.reset();
		strokeRenderer.drawPoints(points, 0, size, stride, stroke.getStartValue(), stroke.getEndValue(), true);
		strokeRenderer.blendStroke(strokesLayer, stroke.getBlendMode());
	}
}
