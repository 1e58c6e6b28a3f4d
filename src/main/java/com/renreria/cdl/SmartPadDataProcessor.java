/*
 * Turns pen samples from a smart pad into ink strokes and collects them, layer by layer, into an
 * InkDocument. Each addPoint maps the sample through transformationMatrix, then feeds it to the
 * active tool's pressure path builder and, if the tool has one, its smoothener. On an END phase it
 * closes the stroke into the current layer group. notifyNewLayerCreated and notifyNewDocument move
 * or reset the layer and root groups, and getDocument wraps them into a document. Tools are built
 * once per ToolType through ToolFactory and reused, so setToolType only swaps the path builder and
 * smoothener that later points go through.
 */
package com.renreria.cdl;

import android.graphics.Matrix;

import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.InkGroup;
import com.renreria.cdlcore.InkStroke;
import com.renreria.cdlcore.PenId;
import com.renreria.cdlcore.RawPoint;
import com.renreria.cdlcore.ToolType;
import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.enums.PathPointPhase;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SmartPadDataProcessor
{
    private BoundaryBuilder boundaryBuilder = new BoundaryBuilder();
    private ToolType currentToolType = ToolType.UNKNOWN;
    private HashMap<ToolType, Tool> tools = new HashMap<>();
    private long creationTimestamp;
    private boolean newLayer = false;
    private InkDocument document;
    private InkGroup rootGroup = new InkGroup();
    private InkGroup currentLayerGroup = new InkGroup();
    private PenId penId = null;


    private PathChunk pathChunk = new PathChunk();

    private DeviceType deviceType;

    static final int DEFAULT_STROKE_COLOR = 0xff000000;

    private List<RawPoint> rawPoints;

    /**
     * A4_WIDTH_DP is the width that initTransformationMatrix scales the note height to.
     */
    public static final int A4_WIDTH_DP = 864;
    public static final int A4_HEIGHT_DP = 1188;

    public static final int A5_WIDTH_DP = 592;
    public static final int A5_HEIGHT_DP = 864;

    static final int PAGE_UNITS_TO_DP_FACTOR = 25;

    private Matrix transformationMatrix;

    private PathBuilder pathBuilder;
    private MultiChannelSmoothener smoothener;

    private PathUtils.Phase phase;


    /**
     * Starts on BALL_PEN, so addPoint has a tool, path builder and smoothener before any
     * setToolType call.
     */
    SmartPadDataProcessor(DeviceType deviceType, int noteWidth, int noteHeight)
    {
        this.deviceType = deviceType;
        initTransformationMatrix(noteHeight);
        setToolType(ToolType.BALL_PEN, null);

        rawPoints = new ArrayList<>();
    }

    /**
     * Expects each stroke as one BEGIN, any number of MOVEs and one END. BEGIN starts a fresh
     * raw-point list and resets the smoothener, and END appends the finished stroke to the current
     * layer.
     */
    void addPoint(int localPageX, int localPageY, int pressure, PathPointPhase pathPointPhase, long timestamp)
    {
        if (currentToolType == ToolType.UNKNOWN)
        {
            throw new UnsupportedOperationException("Error tool type unknown");
        } else
        {
            if (pathPointPhase == PathPointPhase.BEGIN)
            {
                this.rawPoints = new ArrayList<>();
            }

            rawPoints.add(new RawPoint(localPageX, localPageY, pressure, timestamp));

            phase = getWillPhase(pathPointPhase);
            float[] point = new float[]{localPageX, localPageY};
            // Maps in place; with a 0.5 scale, for example, (100, 200) becomes (50, 100). The raw
            // points recorded above keep the unmapped values.
            transformationMatrix.mapPoints(point);
            // The cast requires the tool's path builder to be a PressurePathBuilder; any other
            // builder throws ClassCastException.
            FloatBuffer part = ((PressurePathBuilder) pathBuilder).addPoint(phase, point[0], point[1], pressure);


            int partSize = pathBuilder.getPathPartSize();
            // A zero-size part means the builder produced no new path points for this sample, so
            // nothing is added.
            if (partSize > 0)
            {
                if (tools.get(currentToolType).hasSmoothener())
                {
                    // The last argument tells the smoothener that the stroke is finishing, which
                    // is true only on END.
                    MultiChannelSmoothener.SmoothingResult smoothingResult = smoothener.smooth(part, partSize, phase == PathUtils.Phase.END);
                    pathBuilder.addPathPart(smoothingResult.getSmoothedPoints(), smoothingResult.getSize());
                } else
                {
                    pathBuilder.addPathPart(part, partSize);
                }
            }

            if (phase == PathUtils.Phase.END)
            {
                currentLayerGroup.addChild(getCurrentStroke());
            }

        }

    }

    /**
     * Concatenates rather than replaces: the result is current times given, so the given matrix
     * acts on points first, and repeated calls stack.
     */
    void setTransformationMatrix(Matrix transformationMatrix)
    {
        this.transformationMatrix.setConcat(this.transformationMatrix, transformationMatrix);
    }

    /**
     * An empty current layer is dropped rather than added to the root group.
     */
    void notifyNewLayerCreated()
    {
        if (currentLayerGroup.size() > 0)
        {
            rootGroup.addChild(currentLayerGroup);
        }
        currentLayerGroup = new InkGroup();
        newLayer = true;
    }

    /**
     * Tools, the current raw-point list and the transform carry over into the new document.
     */
    void notifyNewDocument(long fileDateTime)
    {
        creationTimestamp = fileDateTime;
        rootGroup = new InkGroup();
        currentLayerGroup = new InkGroup();

    }

    /**
     * Each call adds the current layer, empty or not, to the root group, then wraps the root
     * together with creationTimestamp.
     */
    InkDocument getDocument()
    {
        rootGroup.addChild(currentLayerGroup);
        return new InkDocument(rootGroup, creationTimestamp);
    }

    /**
     * penId is replaced on every call, but the tool changes only when type differs from the
     * current one and is not UNKNOWN. Each tool is created once and then cached, so its settings
     * persist across switches.
     */
    void setToolType(ToolType type, PenId penId)
    {
        this.penId = penId;
        if (currentToolType != type && type != ToolType.UNKNOWN)
        {
            this.currentToolType = type;
            if (tools.get(currentToolType) == null)
            {
                tools.put(currentToolType, ToolFactory.createTool(currentToolType,deviceType));
            }
            this.pathBuilder = tools.get(currentToolType).getPathBuilder();
            this.smoothener = tools.get(currentToolType).getSmoothener();
        }
    }

    /**
     * Returns the shared pathChunk, which the next call or getCurrentStroke overwrites; copy it to
     * keep it.
     */
    PathChunk getCurrentPath()
    {
        this.pathBuilder.getCurrentPathChunk(pathChunk);
        return this.pathChunk;
    }

    PathUtils.Phase getPhase()
    {
        return phase;
    }

    public InkStroke getCurrentStroke()
    {
        this.pathBuilder.getCurrentPathChunk(pathChunk);
        InkStroke inkStroke = new InkStroke();

        // Copies the raw points into a new array and clones the path, so the stroke does not
        // change with later points.
        inkStroke.setRawPoints(rawPoints.toArray(new RawPoint[rawPoints.size()]));
        inkStroke.setPath(pathChunk.clone());
        inkStroke.setPenId(penId);
        inkStroke.setToolType(currentToolType);
        inkStroke.setBlendMode(this.tools.get(currentToolType).getBlendMode());
        inkStroke.setColor(this.tools.get(currentToolType).getColor());
        inkStroke.setWidth(this.tools.get(currentToolType).getWidth());

        return inkStroke;
    }

    private void initTransformationMatrix(int noteHeight)
    {
        // Both axes use the same factor; noteHeight 1728, for example, gives 864 / 1728 = 0.5.
        float scaleFactor = SmartPadDataProcessor.A4_WIDTH_DP / (float) noteHeight;
        this.transformationMatrix = new Matrix();
        this.transformationMatrix.setScale(scaleFactor, scaleFactor);
        this.transformationMatrix.postRotate(0);
        this.transformationMatrix.postTranslate(0, 0);
    }

    /**
     * Converting BEGIN also resets the smoothener, and any phase other than BEGIN, MOVE or END
     * comes back as UNKNOWN.
     */
    private PathUtils.Phase getWillPhase(PathPointPhase pathPointPhase)
    {
        PathUtils.Phase phase = PathUtils.Phase.UNKNOWN;
        switch (pathPointPhase)
        {
            case BEGIN:
                this.smoothener.reset();
                phase = PathUtils.Phase.BEGIN;
                break;
            case MOVE:
                phase = PathUtils.Phase.MOVE;
                break;
            case END:
                phase = PathUtils.Phase.END;
                break;
            default:
                break;
        }
        return phase;
    }


}
