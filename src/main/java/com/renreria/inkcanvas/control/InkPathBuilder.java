package com.renreria.inkcanvas.control;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.path.SpeedPathBuilder;
import com.renreria.ink.smooth.MultiChannelSmoothener;

import java.nio.FloatBuffer;

/**
 * The Stroke Builder class is responsible for the incremental stroke building.
 */
public class InkPathBuilder {
  /**
   * The PathBuilder type
   *
   */
   public enum PathBuilderType {
    SpeedPathBuilder((byte) 0x01),
    PressurePathBuilder((byte) 0x02);

    byte value;

    PathBuilderType(byte v){
      value = v;
    }
    public byte getValue() {
      return value;
    }
  }
  private static final int SMOOTHENER_CHANNEL0_INDEX = 0;
  private static final int SMOOTHENER_CHANNEL1_INDEX = 1;
  private static final int SMOOTHENER_CHANNEL2_INDEX = 2;
  private static final int SMOOTHENER_CHANNEL3_INDEX = 3;

  private static final int THREE_CHANNEL_SMOOTHENER_CHANNELS_COUNT = 3;
  private static final int FOUR_CHANNEL_SMOOTHENER_CHANNELS_COUNT = 4;
  private static final int TWO_CHANNEL_SMOOTHENER_CHANNELS_COUNT = 2;

  /** 2 channel smoothener **/
  private static final int TWO_CHANNEL_SMOOTHENER = 0;
  /** 3 channel smoothener **/
  private static final int THREE_CHANNEL_SMOOTHENER = 1;
  /** 4 channel smoothener **/
  private static final int FOUR_CHANNEL_SMOOTHENER = 2;

  /** PathBuilder that produces by speed variable width path **/
  private SpeedPathBuilder speedPathBuilder;
  /** PathBuilder that produces by pressure variable width path **/
  private PressurePathBuilder pressurePathBuilder;
  /** The main path builder **/
  private PathBuilder pathBuilder;
  /** The smoothener **/
  private MultiChannelSmoothener smoothener;
  /** Smootheners array **/
  private MultiChannelSmoothener[] smootheners = new MultiChannelSmoothener[3];
  /** The input transformation matrix **/
  private Matrix inputTransformationMatrix = new Matrix();
  /** The path builder type **/
  private PathBuilderType pathBuilderType;

  private InkingListener inkingListener;
  private boolean smoothingEnabled = false;
  private boolean bBuildingPath = false;
  private PathChunk pathChunk;
  private PathChunk prelimPathChunk;
  /**
   * Scratch point overwritten by every event before mapping.
   */
  private float[] pt = new float[2];
  private PathBuildingEventsListener pathBuildingEventsListener;

  public boolean hasProperty(PathBuilder.PropertyName name) {
    return pathBuilder != null && pathBuilder.hasProperty(name);
  }

  public FloatBuffer getPathBuffer() {
    return pathBuilder.getPathBuffer();
  }

  public int getStride() {
    return pathBuilder.getStride();
  }

  public int getPathSize() {
    return pathBuilder.getPathSize();
  }

  /**
   * Initializes the stroke builder
   */
  public void initialize() {
    // Must run before any touch event is processed, because the chunks and smootheners are first
    // created here.
    pathChunk = new PathChunk();
    prelimPathChunk = new PathChunk();

    // Both builders start with the same defaults: normalization range 100 to 4000 and a movement
    // threshold of 2.0. pathBuilder stays null until setActivePathBuilder is called, and until
    // then hasProperty returns false.
    configurePathBuilder(PathBuilderType.SpeedPathBuilder,
        100, 4000, 2.0f);
    configurePathBuilder(PathBuilderType.PressurePathBuilder,
        100, 4000, 2.0f);
    // Array slots follow the TWO/THREE/FOUR_CHANNEL_SMOOTHENER constants 0, 1 and 2.
    smootheners[TWO_CHANNEL_SMOOTHENER] = new MultiChannelSmoothener(TWO_CHANNEL_SMOOTHENER_CHANNELS_COUNT);
    smootheners[THREE_CHANNEL_SMOOTHENER] = new MultiChannelSmoothener(THREE_CHANNEL_SMOOTHENER_CHANNELS_COUNT);
    smootheners[FOUR_CHANNEL_SMOOTHENER] = new MultiChannelSmoothener(FOUR_CHANNEL_SMOOTHENER_CHANNELS_COUNT);

    // enable the channels beyond X and Y
    smootheners[THREE_CHANNEL_SMOOTHENER].enableChannel(SMOOTHENER_CHANNEL2_INDEX);
    smootheners[FOUR_CHANNEL_SMOOTHENER].enableChannel(SMOOTHENER_CHANNEL2_INDEX);
    smootheners[FOUR_CHANNEL_SMOOTHENER].enableChannel(SMOOTHENER_CHANNEL3_INDEX);
  }

  /**
   * Sets the active path builder type.
   *
   * @param pbType - the PathBuilder type
   */
  public void setActivePathBuilder(PathBuilderType pbType) {
    if (bBuildingPath) {
      throw new RuntimeException("PathBuilder cannot be set during path building!");
    }
    // pathBuilder holds the builder instance that exists at this moment. configurePathBuilder,
    // which replaces that instance, moves it to the new one of the active type.
    pathBuilderType = pbType;
    if (pathBuilderType == PathBuilderType.SpeedPathBuilder) {
      pathBuilder = speedPathBuilder;
    } else {
      pathBuilder = pressurePathBuilder;
    }
  }

  /**
   * Configures the pathBuilder
   *
   * @param pbType - the path builder type
   * @param minNormalizationValue -  the minimum normalization value
   * @param maxNormalizationValue -  the maximum normalization value
   * @param minMovement -  the minimum movement on screen
   */
  public void configurePathBuilder(PathBuilderType pbType, float minNormalizationValue, float maxNormalizationValue, float minMovement) {
    if (pbType == PathBuilderType.SpeedPathBuilder) {
      // A new builder is created each time, so property configs set earlier on the old one do not
      // carry over.
      this.speedPathBuilder = new SpeedPathBuilder();
      this.speedPathBuilder.setNormalizationConfig(minNormalizationValue, maxNormalizationValue);
      this.speedPathBuilder.setMovementThreshold(minMovement);
    } else {
      this.pressurePathBuilder = new PressurePathBuilder();
      this.pressurePathBuilder.setNormalizationConfig(minNormalizationValue, maxNormalizationValue);
      this.pressurePathBuilder.setMovementThreshold(minMovement);
    }
    if (pbType == pathBuilderType) {
      pathBuilder = pbType == PathBuilderType.SpeedPathBuilder ? speedPathBuilder : pressurePathBuilder;
    }
  }

  /**
   * Cancels current stroke
   */
  public void abortStroke() {
    bBuildingPath = false;
  }

  /**
   * Sets the listener to be notified about path building events.
   *
   * @param listener the listener
   */
  public void setPathBuildingEventsListener(PathBuildingEventsListener listener) {
    pathBuildingEventsListener = listener;
  }

  private void transformEventAndBuildPath(MotionEvent event) {
    buildPath(event);
  }

  /**
   * Builds the path first, so the listener gets chunks that already hold this event's points. The
   * events listener must be set beforehand, as it is called without a null check. Pointer-down
   * reports BEGIN. Any other unlisted action returns false after buildPath has still run.
   */
  public boolean processTouchEvent(MotionEvent event) {
    int eventAction = event.getAction();

    transformEventAndBuildPath(event);

    switch (eventAction&MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        pathBuildingEventsListener.onPathBuilding(PathUtils.Phase.BEGIN, pathChunk, prelimPathChunk);
        break;
      case MotionEvent.ACTION_MOVE:
        pathBuildingEventsListener.onPathBuilding(PathUtils.Phase.MOVE, pathChunk, prelimPathChunk);
        break;
      case MotionEvent.ACTION_UP:
        pathBuildingEventsListener.onPathBuilding(PathUtils.Phase.END, pathChunk, prelimPathChunk);
        break;
      case MotionEvent.ACTION_CANCEL:
        bBuildingPath = false;
        pathBuildingEventsListener.onPathAborted();
        break;
      default:
        return false;
    }
    return true;
  }

  public void setInkingListener(InkingListener listener) {
    this.inkingListener = listener;
  }

  /**
   * Uses the MotionEvent to build path.
   *
   * @param event - the event
   */
  private void buildPath(MotionEvent event) {
    boolean bHasOnlyVariableWidth = hasProperty(PathBuilder.PropertyName.Width) && !hasProperty(
        PathBuilder.PropertyName.Alpha);
    boolean bHasOnlyVariableAlpha = hasProperty(PathBuilder.PropertyName.Alpha) && !hasProperty(
        PathBuilder.PropertyName.Width);
    boolean bHasBothVariableWidthAndVariableAlpha = hasProperty(PathBuilder.PropertyName.Alpha) && hasProperty(
        PathBuilder.PropertyName.Width);


    // Channel count follows the active properties: X and Y, plus one channel each for variable
    // width and variable alpha. Neither gives 2 channels, one gives 3, both give 4.
    if (smoothingEnabled) {
      if (bHasOnlyVariableWidth || bHasOnlyVariableAlpha) {
        smoothener = smootheners[THREE_CHANNEL_SMOOTHENER];
      } else if (bHasBothVariableWidthAndVariableAlpha) {
        smoothener = smootheners[FOUR_CHANNEL_SMOOTHENER];
      } else {
        smoothener = smootheners[TWO_CHANNEL_SMOOTHENER];
      }
    }

    if (smoothingEnabled) {
      int smootherChannelType = -1;

      if (hasProperty(PathBuilder.PropertyName.Width) && !hasProperty(PathBuilder.PropertyName.Alpha)
          || hasProperty(PathBuilder.PropertyName.Alpha) && !hasProperty(PathBuilder.PropertyName.Width)) {
        smootherChannelType = THREE_CHANNEL_SMOOTHENER;
      } else if (hasProperty(PathBuilder.PropertyName.Width) && hasProperty(PathBuilder.PropertyName.Alpha)) {
        smootherChannelType = FOUR_CHANNEL_SMOOTHENER;
      } else {
        smootherChannelType = TWO_CHANNEL_SMOOTHENER;
      }

      if (smootherChannelType > -1) {
        smoothener = smootheners[smootherChannelType];
      }
    }

    // getAction is compared unmasked, so only these three exact actions add a point. Pointer-down,
    // pointer-up and cancel leave the path and the chunks unchanged.
    if (event.getAction() == MotionEvent.ACTION_DOWN
        || event.getAction() == MotionEvent.ACTION_MOVE
        || event.getAction() == MotionEvent.ACTION_UP) {

      pt[0] = event.getX();
      pt[1] = event.getY();

      // mapPoints transforms pt in place. With the default identity matrix, the coordinates stay
      // as the view reported them.
      inputTransformationMatrix.mapPoints(pt);

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (smoothingEnabled) {
          // Indices 0 to 2 cover all three smootheners in the array. Whichever one is picked for
          // this stroke therefore starts without state from the previous stroke.
          smootheners[TWO_CHANNEL_SMOOTHENER].reset();
          smootheners[THREE_CHANNEL_SMOOTHENER].reset();
          smootheners[FOUR_CHANNEL_SMOOTHENER].reset();
        }

        // While true, setActivePathBuilder throws. This keeps the builder from switching between
        // DOWN and UP.
        bBuildingPath = true;

      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        bBuildingPath = false;
      }

      PathUtils.Phase phase = PathUtils.getPhaseFromMotionEvent(event);
      FloatBuffer partialPathBuffer = null;
      int partialPathSize = 0;
      PathBuilder currentPathBuilder = null;

      // Any type other than SpeedPathBuilder, including null, uses the pressure builder. The speed
      // builder is fed the event time and the pressure builder the event pressure.
      if (pathBuilderType == PathBuilderType.SpeedPathBuilder) {
        partialPathBuffer = speedPathBuilder.addPoint(phase, pt[0], pt[1], event.getEventTime());
        partialPathSize = speedPathBuilder.getPathPartSize();
        currentPathBuilder = speedPathBuilder;
      } else {
        partialPathBuffer = pressurePathBuilder.addPoint(phase, pt[0], pt[1], event.getPressure());
        partialPathSize = pressurePathBuilder.getPathPartSize();
        currentPathBuilder = pressurePathBuilder;
      }

      // Zero means the builder produced no new part for this point, so nothing is smoothed or
      // added.
      if (partialPathSize > 0) {
        if (smoothingEnabled) {
          MultiChannelSmoothener.SmoothingResult smoothRes = smoothener
              .smooth(partialPathBuffer, partialPathSize, phase == PathUtils.Phase.END);
          currentPathBuilder.addPathPart(smoothRes.getSmoothedPoints(), smoothRes.getSize());
        } else {
          currentPathBuilder.addPathPart(partialPathBuffer, partialPathSize);
        }
      }

        // create preliminary path
        FloatBuffer prelimPathBuffer = currentPathBuilder.createPreliminaryPath();

        // The preliminary path is rebuilt on every event, so it is always smoothed as a finished
        // segment.
        if (smoothingEnabled) {
          MultiChannelSmoothener.SmoothingResult smoothRes = smoothener
              .smooth(prelimPathBuffer,
                  currentPathBuilder.getPreliminaryPathSize(), true);
          currentPathBuilder.finishPreliminaryPath(smoothRes.getSmoothedPoints(), smoothRes.getSize());
        } else {
          currentPathBuilder.finishPreliminaryPath(prelimPathBuffer, currentPathBuilder.getPreliminaryPathSize());
        }

      // Both chunks are filled in place. The same two PathChunk objects go to the listener on
      // every event, so their contents change with the next event.
      currentPathBuilder.getCurrentPathChunk(pathChunk);
      currentPathBuilder.getPreliminaryPathChunk(prelimPathChunk);
    }
  }

  /**
   * Enables or disables the smoother.
   *
   * @param enabled - flag for enabling the smoother
   */
  public void enableSmoothener(boolean enabled) {
    smoothingEnabled = enabled;
  }

  /**
   * Enables or disables a particular channel of the smoother.
   * This method must be called after calling enableSmoothener(true) method.
   *
   * @param channelIndex - the index of the smoother channel that must be specified
   * @param enabled -  flag for enabling/disabling the specified smoother channel
   */
  public void enableSmoothenerChannel(int channelIndex, boolean enabled) {
    // Channel changes are refused while smoothing is disabled.
    if (!smoothingEnabled) {
      throw new RuntimeException("Smoothener is not enabled.");
    }

    // Only the upper bound is checked. An index applies only to smootheners that have that many
    // channels. For example, index 3 changes only the four-channel one, and index 2 changes the
    // three- and four-channel ones.
    if (channelIndex > SMOOTHENER_CHANNEL3_INDEX) {
      throw new RuntimeException("Smoothener channel index out of range.");
    }
    for (MultiChannelSmoothener smoothener : smootheners){
      if (channelIndex<smoothener.getChannelCount()){
        if (enabled)
        smoothener.enableChannel(channelIndex);
      else
        smoothener.disableChannel(channelIndex);
      }
    }
  }

  /**
   * Sets the properties of the path. Can be called after initialize() but before the building of strokes.
   *
   * @param pbType - the PathBuilder type
   * @param name - the property name
   * @param minNrmlPropertyValue - the minimal normalization value of property
   * @param maxNrmlPropertyValue - the maximum normalization value of property
   * @param minPropertyValue - the minimum property value
   * @param maxPropertyValue - the maximum property value
   * @param propertyFunction the property function
   * @param propertyFunctionParameter the property function parameter
   * @param shouldFlip    -   flag for flipping of the property
   */
  public void setPathPropertyConfig(PathBuilderType pbType, PathBuilder.PropertyName name, float minNrmlPropertyValue, float maxNrmlPropertyValue, float minPropertyValue, float maxPropertyValue, PathBuilder.PropertyFunction propertyFunction, float propertyFunctionParameter, boolean shouldFlip) {
    if (pbType == PathBuilderType.SpeedPathBuilder) {
      speedPathBuilder.setPropertyConfig(name, minNrmlPropertyValue, maxNrmlPropertyValue, minPropertyValue,
          maxPropertyValue, propertyFunction, propertyFunctionParameter, shouldFlip);
    } else {
      pressurePathBuilder.setPropertyConfig(name, minNrmlPropertyValue, maxNrmlPropertyValue, minPropertyValue,
          maxPropertyValue, propertyFunction, propertyFunctionParameter, shouldFlip);
    }
  }

  /**
   * Disables previously set path property config
   *
   * @param pbType - the PathBuilder type
   * @param name - the property name
   */
  public void disablePathPropertyConfig(PathBuilderType pbType, PathBuilder.PropertyName name) {
    if (pbType == PathBuilderType.SpeedPathBuilder) {
      speedPathBuilder.disablePropertyConfig(name);
    } else {
      pressurePathBuilder.disablePropertyConfig(name);
    }
  }

  /**
   * Sets the input transformation matrix.
   *
   * @param mx      - the input transformation matrix
   */
  void setInputTransformationMatrix(Matrix mx) {
    // Copies the matrix, so later changes to the caller's Matrix do not affect input mapping.
    inputTransformationMatrix = new Matrix(mx);
  }

  /**
   * The chunks passed in are the builder's own reused objects, refilled on every event.
   */
  public interface PathBuildingEventsListener {
    public void onPathBuilding(PathUtils.Phase phase, PathChunk currentPathChunk, PathChunk prelimPathChunk);
    public void onPathAborted();
  }

}
