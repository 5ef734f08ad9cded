/*
 * Records where a pick landed: vertex, edge and face indices in separate scene and overlay slots,
 * plus a detail object and the canvas, with -1 or null meaning a slot is unset. Callers fill slots
 * through the setters, then toPickRecord reduces them to one PickRecord by a fixed priority.
 * hasAny, hasScene and hasOverlay report which slots are set, and matches checks a PickRecord
 * against the one slot it names. clear resets every slot, and copyFrom copies all slots from
 * another tracker. A static labels array, unmasked once when the class loads, supplies the text
 * that toString places before each value.
 */
package unnamed;

import java.util.Arrays;

import org.jogamp.java3d.Canvas3D;

/**
 * A PickTracker notes the scene and overlay vertex, edge or face indices, or a detail object, where a pick occurred,
 * together with the canvas it occurred on.
 */
public class PickTracker {

    /**
     * Set only through setDetail; toPickRecord and matches treat it as belonging to the scene
     * layer.
     */
    private Object   detail         = null;
    /**
     * Only -1 means unset; any other value, negatives included, counts as a pick in hasAny,
     * hasScene, hasOverlay and toString.
     */
    private int      sceneVertex    = -1;
    private int      sceneEdge      = -1;
    private int      sceneFace      = -1;
    private int      overlayVertex  = -1;
    private int      overlayEdge    = -1;
    private int      overlayFace    = -1;
    /**
     * Where the pick occurred; copied by copyFrom and dropped by clear, but not used by
     * toPickRecord or matches.
     */
    private Canvas3D canvas         = null;

    /**
     * toString reads entries 0 to 7 by fixed index.
     */
    private static final String[] labels;

    static {
        // labels are stored masked in two runs; every entry after the first of a run is preceded by its length
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        char entryLength = '\t';
        int mask = 25;
        boolean secondRun = false;
        int pos = -1;
        // Across both runs the entries must total at most eight, because count indexes the
        // fixed-size array.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            // Worked through: pos starts at -1 and becomes 0, so the first entry spans characters
            // 0 to 8 when entryLength is 9; pos then becomes 9, the character there is the next
            // entry's length, and the next pass starts reading at 10.
            decoded[count++] = unmask(data.substring(pos, pos + entryLength).toCharArray(), mask);
            if ((pos += entryLength) < length) {
                entryLength = data.charAt(pos);
                continue;
            }
            // Runs out of the second run stop the loop; the first run instead switches to the
            // second data string, its own first length and a new mask.
            if (secondRun) {
                break;
            }
            secondRun = true;
            data = "";
            length = data.length();
            entryLength = '\t';
            mask = 36;
            pos = -1;
        }
        labels = decoded;
    }

    /**
     * Edits the given array in place and returns the interned result.
     */
    private static String unmask(char[] chars, int mask) {
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 7) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 75;
                    break;
                case 4:
                    key = 122;
                    break;
                case 5:
                    key = 77;
                    break;
                default:
                    key = 99;
                    break;
            }
            // The key repeats every seven characters, so characters 0 and 7 share a key; because
            // XOR undoes itself, unmasking the output again with the same mask gives back the
            // input.
            chars[n] = (char) (chars[n] ^ (mask ^ key));
        }
        return new String(chars).intern();
    }

    public Object getDetail() {
        return detail;
    }

    public int getSceneVertex() {
        return sceneVertex;
    }

    public int getSceneEdge() {
        return sceneEdge;
    }

    public int getSceneFace() {
        return sceneFace;
    }

    public int getOverlayVertex() {
        return overlayVertex;
    }

    public Canvas3D getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas3D canvas) {
        this.canvas = canvas;
    }

    public void setDetail(Object obj) {
        detail = obj;
    }

    public void setSceneVertex(int value) {
        sceneVertex = value;
    }

    public void setSceneEdge(int value) {
        sceneEdge = value;
    }

    public void setSceneFace(int value) {
        sceneFace = value;
    }

    public void setOverlayVertex(int value) {
        overlayVertex = value;
    }

    public PickRecord toPickRecord() {
        // Priority runs: overlay vertex below 1000, overlay edge, overlay face, scene vertex,
        // scene edge, scene face, detail, then overlay vertex from 1000 up. For example,
        // overlayVertex 5 with sceneFace 2 gives an overlay VERTEX 5, while overlayVertex 1200
        // with sceneFace 2 gives a scene FACE 2.
        if (overlayVertex != -1 && overlayVertex < 1000) {
            return new PickRecord(PickKind.VERTEX, overlayVertex, PickLayer.OVERLAY);
        }
        if (overlayEdge != -1) {
            return new PickRecord(PickKind.EDGE, overlayEdge, PickLayer.OVERLAY);
        }
        if (overlayFace != -1) {
            return new PickRecord(PickKind.FACE, overlayFace, PickLayer.OVERLAY);
        }
        if (sceneVertex != -1) {
            return new PickRecord(PickKind.VERTEX, sceneVertex, PickLayer.SCENE);
        }
        if (sceneEdge != -1) {
            return new PickRecord(PickKind.EDGE, sceneEdge, PickLayer.SCENE);
        }
        if (sceneFace != -1) {
            return new PickRecord(PickKind.FACE, sceneFace, PickLayer.SCENE);
        }
        if (detail != null) {
            // For DETAIL the PickRecord constructor stores the object in value and leaves index at
            // -1.
            return new PickRecord(PickKind.DETAIL, detail, PickLayer.SCENE);
        }
        if (overlayVertex != -1 && overlayVertex >= 1000) { // overlay vertices from 1000 up rank below everything else
            return new PickRecord(PickKind.VERTEX, overlayVertex, PickLayer.OVERLAY);
        }
        // Reached only when no slot is set, so the result is non-null exactly when hasAny is true.
        return null;
    }

    public void clear() {
        detail = null;
        sceneVertex = -1;
        sceneEdge = -1;
        sceneFace = -1;
        overlayVertex = -1;
        overlayEdge = -1;
        overlayFace = -1;
        canvas = null;
    }

    /**
     * Copies references, so both trackers share the same detail object and canvas.
     */
    public void copyFrom(PickTracker tracker) {
        sceneVertex = tracker.sceneVertex;
        sceneEdge = tracker.sceneEdge;
        sceneFace = tracker.sceneFace;
        overlayVertex = tracker.overlayVertex;
        overlayEdge = tracker.overlayEdge;
        overlayFace = tracker.overlayFace;
        canvas = tracker.canvas;
        detail = tracker.detail;
    }

    /**
     * Unlike toPickRecord, this applies no 1000 threshold: an overlay vertex of any value other
     * than -1 counts.
     */
    public boolean hasAny() {
        if (overlayVertex != -1) {
            return true;
        }
        if (overlayEdge != -1) {
            return true;
        }
        if (overlayFace != -1) {
            return true;
        }
        if (sceneVertex != -1) {
            return true;
        }
        if (sceneEdge != -1) {
            return true;
        }
        if (sceneFace != -1) {
            return true;
        }
        if (detail != null) {
            return true;
        }
        return false;
    }

    /**
     * Counts detail as a scene pick, in line with toPickRecord tagging it with the scene layer.
     */
    public boolean hasScene() {
        if (sceneVertex != -1) {
            return true;
        }
        if (sceneEdge != -1) {
            return true;
        }
        if (sceneFace != -1) {
            return true;
        }
        if (detail != null) {
            return true;
        }
        return false;
    }

    public boolean hasOverlay() {
        if (overlayVertex != -1) {
            return true;
        }
        if (overlayEdge != -1) {
            return true;
        }
        if (overlayFace != -1) {
            return true;
        }
        return false;
    }

    /**
     * Compares only the slot named by the record's kind and layer and ignores all other slots; for
     * example, sceneEdge 4 matches an EDGE/SCENE record with index 4 even when an overlay vertex
     * is also set. A null record or a record with index -1 gives false.
     */
    public boolean matches(PickRecord record) {
        if (record != null) {
            if (record.index == -1) {
                return false;
            }
            // These loops only find the constants equal to the record's kind and layer. A kind or
            // layer that no case handles, such as NONE, falls through to the false below.
            for (PickKind kind : PickKind.values()) {
                if (kind == record.kind) {
                    for (PickLayer layer : PickLayer.values()) {
                        if (layer == record.layer) {
                            switch (kind) {
                            case VERTEX:
                                switch (layer) {
                                case OVERLAY:
                                    return overlayVertex == record.index;
                                case SCENE:
                                    return sceneVertex == record.index;
                                default:
                                    break;
                                }
                                break;
                            case EDGE:
                                switch (layer) {
                                case OVERLAY:
                                    return overlayEdge == record.index;
                                case SCENE:
                                    return sceneEdge == record.index;
                                default:
                                    break;
                                }
                                break;
                            case FACE:
                                switch (layer) {
                                case OVERLAY:
                                    return overlayFace == record.index;
                                case SCENE:
                                    return sceneFace == record.index;
                                default:
                                    break;
                                }
                                break;
                            case DETAIL:
                                switch (layer) {
                                case OVERLAY:
                                    return false;
                                case SCENE:
                                    // Compares by reference, not with equals.
                                    return detail == record.value;
                                default:
                                    break;
                                }
                                break;
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * With nothing set, returns labels[7] alone. Otherwise it appends a label and value for each
     * set slot, in a fixed order: scene vertex, edge and face, then the overlay slots, then
     * detail.
     */
    public String toString() {
        if (!hasAny()) {
            return labels[7];
        }
        String string = "";
        if (sceneVertex != -1) {
            string += labels[3] + sceneVertex;
        }
        if (sceneEdge != -1) {
            string += labels[5] + sceneEdge;
        }
        if (sceneFace != -1) {
            string += labels[4] + sceneFace;
        }
        if (overlayVertex != -1) {
            string += labels[2] + overlayVertex;
        }
        if (overlayEdge != -1) {
            string += labels[0] + overlayEdge;
        }
        if (overlayFace != -1) {
            string += labels[6] + overlayFace;
        }
        if (detail != null) {
            string += labels[1] + detail.toString();
        }
        return string;
    }
}
