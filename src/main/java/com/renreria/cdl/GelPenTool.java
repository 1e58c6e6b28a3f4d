/*
 * Sets up a pressure-driven path builder and a multi-channel smoothener for one pen tool, and
 * exposes them along with fixed rendering flags through the Tool getters. The caller supplies only
 * a normalization range. The width range of 0.5 to 1.0, the Power width function and its parameter
 * of 0.5 are all class constants. Each instance creates its own builder and smoothener once in the
 * constructor, and every later getter call returns those same objects.
 */
package com.renreria.cdl;

import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.renreria.inkcanvas.control.InkPathBuilder;

/**
 * Pen tool with variable width
 */
class GelPenTool implements Tool {
	/**
	 * Start and final width are passed to setPropertyConfig as NaN rather than numbers, so any
	 * handling of them is left to PressurePathBuilder.
	 */
	private static final float WIDTH_FINAL_VALUE = Float.NaN;
	private static final float WIDTH_START_VALUE = Float.NaN;
	/**
	 * These width bounds are half those of BallPenTool, and the Power function parameter below is
	 * 0.5 here instead of 1.0.
	 */
	private static final float WIDTH_MIN_VALUE = 0.5f;
	private static final float WIDTH_MAX_VALUE = 1.0f;
	private static final float WIDTH_FUNCTION_PARAMETER = 0.5f;

	private static final PathBuilder.PropertyFunction WIDTH_FUNCTION = PathBuilder.PropertyFunction.Power;
	private static final BlendMode BLEND_MODE = BlendMode.BLENDMODE_NORMAL;
	private static final InkPathBuilder.PathBuilderType PATH_BUILDER_TYPE = InkPathBuilder.PathBuilderType.PressurePathBuilder;
	private static final boolean HAS_VARIABLE_WIDTH = true;
	private static final boolean HAS_VARIABLE_ALPHA = false;
	private static final boolean HAS_SMOOTHENER = true;
	private static final int DEFAULT_COLOR = 0xFF000000;
	/**
	 * getWidth always returns NaN. Test it with Float.isNaN, since NaN never equals itself.
	 */
	private static final float STROKE_WIDTH = Float.NaN;

	private PressurePathBuilder pathBuilder = null;
	private MultiChannelSmoothener smoothener = null;

	/**
	 * @param minNormalizationValue
	 *            min normalization value
	 * @param maxNormalizationValue
	 *            max normalization value
	 */
	GelPenTool(float minNormalizationValue, float maxNormalizationValue) {
		pathBuilder = new PressurePathBuilder();
		// The normalization range is set before the Width property config. The smoothener is
		// created only after both, using the stride of this already-configured builder.
		pathBuilder.setNormalizationConfig(minNormalizationValue, maxNormalizationValue);
		pathBuilder.setPropertyConfig(PathBuilder.PropertyName.Width, WIDTH_MIN_VALUE, WIDTH_MAX_VALUE, WIDTH_START_VALUE, WIDTH_FINAL_VALUE, WIDTH_FUNCTION, WIDTH_FUNCTION_PARAMETER, false);
		smoothener = new MultiChannelSmoothener(pathBuilder.getStride());
		// smooth the width channel
		smoothener.enableChannel(2);
	}

	@Override
	public PathBuilder getPathBuilder() {
		return pathBuilder;
	}

	@Override
	public boolean hasVariableWidth() {
		return HAS_VARIABLE_WIDTH;
	}

	@Override
	public boolean hasVariableAlpha() {
		return HAS_VARIABLE_ALPHA;
	}

	@Override
	public boolean hasSmoothener() {
		return HAS_SMOOTHENER;
	}

	@Override
	public BlendMode getBlendMode() {
		return BLEND_MODE;
	}

	@Override
	public int getColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public float getWidth() {
		return STROKE_WIDTH;
	}

	@Override
	public InkPathBuilder.PathBuilderType getPathBuilderType() {
		return PATH_BUILDER_TYPE;
	}

	@Override
	public MultiChannelSmoothener getSmoothener() {
		return smoothener;
	}

}
