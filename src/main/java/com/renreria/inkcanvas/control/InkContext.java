/*
 * Holds the list of strokes to be drawn and erased, and can rebuild it from an InkDocument. Each
 * InkStroke node in the document root becomes a Stroke with its points, colour, stride, width and
 * blend mode copied over, and its Bezier path and bounds computed.
 */
package com.renreria.inkcanvas.control;

import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.InkNode;
import com.renreria.cdlcore.InkStroke;
import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.utils.Utils;
import com.renreria.inkcanvas.Stroke;

import java.util.ArrayList;

public class InkContext {

    /**
     * Used only by setInkDocument to compute stroke Bezier paths. It is separate from the builder
     * that InkController configures.
     */
    BoundaryBuilder boundaryBuilder = new BoundaryBuilder();
    private ArrayList<Stroke> strokesList = new ArrayList();

    public ArrayList<Stroke> getStrokesList()
    {
        return strokesList;
    }

    public void setStrokesList(ArrayList<Stroke> strokesList)
    {
        this.strokesList = strokesList;
    }

    public void setInkDocument(InkDocument inkDocument) {
        // Strokes already in the list are dropped. Nodes that are not InkStroke instances are
        // skipped and add nothing.
        strokesList.clear();

        for (final InkNode node : inkDocument.getRoot()) {

            if(node instanceof InkStroke){
                InkStroke inkStroke = (InkStroke) node;
                Stroke s = new Stroke(inkStroke.getPath().totalPointsSize());
                s.setColor(inkStroke.getColor());
                s.setStride(inkStroke.getPath().stride());
                s.setWidth(inkStroke.getWidth());
                s.setBlendMode(inkStroke.getBlendMode());
                Utils.copyFloatBuffer(inkStroke.getPath().points(), s.getPoints(),0,0, inkStroke.getPath().totalPointsSize());
                s.calculateBezierPath(boundaryBuilder);
                s.calculateBounds();

                strokesList.add(s);
            }
        }
    }
}
