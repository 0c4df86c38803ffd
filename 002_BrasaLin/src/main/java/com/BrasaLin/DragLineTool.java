/*
 * Lets the user drag a straight line on a plot from a fixed start point, read from trace headers,
 * to the pointer position. loadHeaders must run first: it takes the start point from the first
 * trace's header and sets ready only when both header entries resolve. handleMouseEvent then
 * follows a press, drags and a release of the chosen button, updating the end point and
 * broadcasting to listeners. handleEvent paints the line only while a drag is active. The flags
 * ready, dragging and released, together with the inherited dragStarted, are the state these calls
 * share, and reset clears the drag.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class DragLineTool extends MouseTracker {

    /**
     * Not read by any method of this class.
     */
    public boolean enabled = false;
    public Color lineColor = Color.BLUE;
    public Stroke lineStroke = new BasicStroke(3f);
    /**
     * True from a press of mouseButton until the matching release, and for that whole span
     * handleMouseEvent and handleEvent treat the tool as active.
     */
    public boolean dragging = false;
    /**
     * Set on release and cleared by the next mouse event that arrives while no drag is active, so
     * listeners can detect a completed drag during the broadcast that follows the release.
     */
    public boolean released = false;
    /**
     * When false, drag moves still update the end point but listeners hear nothing until the
     * release.
     */
    public boolean dragEnabled = true;
    /**
     * Compared with MouseEvent.getButton(), where 1 is the primary button.
     */
    public int mouseButton = 1;

    /**
     * Data coordinates, not pixels: the start comes from the header, and the end comes from event
     * positions.
     */
    public double startX, startY, endX, endY;

    /**
     * Starts true, so before loadHeaders is called a drag runs from a start point of 0,0.
     */
    public boolean ready = true;

    private static final String[] stringTable;

    // Decodes the XOR-encoded string table.
    static {
        String[] strings = new String[2];

        String s = "";
        int stage = -1;
        while (true) {
            char[] chars = s.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 103;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String decoded = new String(chars).intern();

            switch (stage) {
                case 0:
                    strings[1] = decoded;
                    break;

                default:
                    strings[0] = decoded;
                    s = "";
                    stage = 0;
                    continue;
            }
            break;
        }
        stringTable = strings;
    }

    public void loadHeaders(Ensemble header, String AnalysisClassName) {
        Exception ex;

        try {
            // Cleared first, so a null header, an empty ensemble, a missing entry or an exception
            // all leave the tool ignoring mouse input.
            ready = false;
            dragging = false;
            released = false;

            if (header != null) {
                if (header.traceCount() >= 1) {
                    int xi = header.dictionary().getEntryIndex_ReturnInvalid(AnalysisClassName, stringTable[0]);
                    int yi = header.dictionary().getEntryIndex_ReturnInvalid(AnalysisClassName, stringTable[1]);

                    // A negative index means the entry was not found; both entries must exist
                    // before the start point is taken from trace 0.
                    if (xi >= 0 && yi >= 0) {
                        startX = header.trace(0).header().getDouble(xi);
                        startY = header.trace(0).header().getDouble(yi);
                        ready = true;
                    }
                }
            }
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleMouseEvent(MouseEventInfo e) {
        Exception ex;

        try {
            if (ready) {
                // While dragging, drag moves update the end point and returns early; a release
                // ends the drag and always broadcasts; any other action is ignored.
                if (dragging) {
                    EventType i = e.action;
                    if (i == EventType.MouseDragged) {
                        dragStarted = true;
                        endX = e.x;
                        endY = e.y;

                        if (dragEnabled) {
                            broadcast(this, null);
                        }

                        return;
                    }

                    i = e.action;
                    if (i == EventType.MouseReleased) {
                        released = true;
                        dragStarted = false;
                        dragging = false;

                        endX = e.x;
                        endY = e.y;

                        broadcast(this, null);
                    }

                    return;
                }
                else {
                    // On every event outside a drag, the completion flag from the last release is
                    // cleared.
                    released = false;
                    dragStarted = false;
                }

                // A press only arms the drag and moves the end point to the press position, and
                // nothing is broadcast; the line still starts at the header point, not at the
                // press.
                if (e.action == EventType.MousePressed) {
                    if (e.mouseEvent.getButton() == mouseButton) {
                        endX = e.x;
                        endY = e.y;
                        dragging = true;
                    }
                }
            }
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleEvent(OtherEvent e) {
        Exception ex;

        try {
            // Nothing is painted once the drag ends, so the line disappears after the release.
            if (!dragging) {
                return;
            }

            double x1 = e.plotArea.xScale();
            double x0 = e.plotArea.xOffset();
            double y1 = e.plotArea.yScale();
            double y0 = e.plotArea.yOffset();

            Graphics2D g = e.graphics;

            g.setColor(lineColor);
            g.setStroke(lineStroke);

            // Data coordinates map to pixels as scale times value plus offset, truncated by the
            // int cast; for example, scale 2, offset 10 and startX 5 give pixel 20.
            g.drawLine(
                    (int)((x1 * startX) + x0),
                    (int)((y1 * startY) + y0),
                    (int)((x1 * endX) + x0),
                    (int)((y1 * endY) + y0));
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset() {
        Exception ex;

        try {
            // Leaves ready, released and the coordinates untouched, so the next press can start a
            // new drag from the same header point.
            dragging = false;
            dragStarted = false;
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
        }
    }
}
