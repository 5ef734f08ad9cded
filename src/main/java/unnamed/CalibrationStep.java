/*
 * Links a scan page's image, pixel and motor calibration points and altitude limits to editable
 * fields of a CampaignItem. It also keeps a delegate snapshot so it can tell whether there are
 * edits not yet applied. applyValue sends each CalibrationField to the scan page; fireChanged then
 * reports the change and computeEnabled recomputes the enabled flag. activate stores the current
 * state in the delegate and deactivate rolls back to it. Label, selection, hit-test and
 * editability calls throw UnsupportedOperationException, so callers must not send them to a
 * calibration step.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;

import annotations2.TypeUseMarker;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.jogamp.vecmath.Point2d;

public class CalibrationStep extends CampaignItem {

    /**
     * Snapshot compared by computeEnabled, filled by activate and restored by deactivate; it stays
     * null until activate or the CampaignItem constructor sets it.
     */
    @TypeUseMarker
    protected CampaignItem delegate;
    
    CalibrationStep() {
        super();
    }
    
    CalibrationStep(InfoList parent, String label, ScanPage page) {
        super(parent,label,page);
        delegate=null;
    }

    /**
     * Copies other's state and then keeps other itself, by reference, as the snapshot, so later
     * edits are compared against that same object.
     */
    CalibrationStep(CampaignItem other) {
        super();
        copyState(other);
        this.delegate=other;
    }
 
    /**
     * The copy shares other's delegate object rather than taking its own snapshot.
     */
    CalibrationStep(CalibrationStep other) {
        this();
        copyFrom(other);
    }

    public void copyFrom(CalibrationStep other) {
        super.copyState(other);
        delegate = other.delegate;
    }
    
    @Override
    public boolean computeEnabled() {
        // Also stores the result in the inherited enabled field: with no snapshot it is always
        // true, otherwise it is true only when the state differs from the delegate.
        return enabled= delegate==null? true : !hasSameState(delegate);
    }
    
    @Override
    public void setLabel(String label, boolean action) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelection(Matrix4 selection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsPoint(float x, float y, float margin, boolean global) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Matrix4 createSelection(Matrix4Double matrix, PropertyStore reg, boolean pickable, boolean guiElement, boolean backElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEditable() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected void applyScale(double scale, boolean editing) {
        // The page's altitude range is widened before the scale is applied, so the new value
        // always lies inside it.
        clampRange(scale);
        super.applyScale(scale, editing);
    }

    /**
     * At most one bound moves. With a range of 5..10, a scale of 12 sets the max to 12 and a scale
     * of 3 sets the min to 3; a scale of 7 changes nothing.
     */
    private void clampRange(double scale) {
        DoubleRange R= scanPage.getAltitudeRange();
        if(R.getMax() < scale) {
            R.setMax(scale);
        } else if(R.getMin() > scale) {
            R.setMin(scale);
        }        
    }

    /**
     * After the lower bound is set, a current altitude below it is raised to it through
     * super.applyScale, which skips clampRange. Example: altitude 2 and a new minimum of 4 give
     * altitude 4.
     */
    public void setMinimalValue(double alt, boolean valueFromGUI) {
        scanPage.setMinimalAltitude(alt);
        if( scanPage.getAltitude() < alt) {
            super.applyScale(alt,valueFromGUI);
        }
    }

    /**
     * Mirrors setMinimalValue: an altitude of 9 with a new maximum of 6 is lowered to 6.
     */
    public void setMaximalValue(double alt, boolean valueFromGUI) {
        scanPage.setMaximalAltitude(alt);
        if( scanPage.getAltitude() > alt) {
            super.applyScale(alt,valueFromGUI);
        }
    }

    @Override
    public void setAltitude(double alt, boolean valueFromGUI) {
        super.setAltitude(alt, valueFromGUI);
    }

    @Override
    public boolean applyDate(Date date) {
        return super.applyDate(date);
    }

    @Override
    public void setDescription(String text) {
        super.setDescription(text);
    }

    @Override
    public void setItems(ArrayList<String> texts) {
        super.setItems(texts);
    }

    @Override
    public void setText(String text, boolean transform) {
        super.setText(text, transform);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public boolean accept(AbstractTreeNode given) {
        return super.accept(given);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void setKey(String superMap) {
        super.setKey(superMap);
    }

    @Override
    public boolean hasKey(String key) {
        return super.hasKey(key);
    }

    @Override
    public boolean attachChild(CampaignItem item) {
        return super.attachChild(item);
    }

    @Override
    protected NodeWrapper wrap(Attribute attr) {
        return super.wrap(attr);
    }

    /**
     * The first call creates the snapshot from this step and later calls overwrite it in place;
     * clearing dirty marks the current state as saved, and the method always returns true.
     */
    @Override
    public boolean activate() {
        if(delegate==null) {
            delegate = new CampaignItem(this);
        } else {
            delegate.copyState(this);
        }
        setDirty(false);
        return true;
    }
    
    /**
     * Rolls the state back to the snapshot; with no snapshot it logs an error naming this step,
     * and it returns true in both cases.
     */
    public boolean deactivate() {
        if(delegate==null) {
            Log.LOG.error(messageKeys[7] + getDisplayName());
        } else {
            copyState(delegate);
            setDirty(false);
        }
        return true;
    }

    /**
     * Without a scan page nothing is done; otherwise the page is recomputed and points are
     * adjusted before any calibration. applyValue passes false, so there only those two steps run
     * and true is returned.
     */
    private boolean prepare(boolean activate) {
        if(scanPage==null) {
            return false;
        }
        scanPage.recompute();
        adjustPoints();
        if(activate) {
            if(scanPage.isReady(true)) {
                return scanPage.calibrate();
            } else {
                Log.LOG.error(messageKeys[0]);
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers every job that needs adjustment and asks the user once, listing their labels. It
     * returns at once when there are none or the user declines; otherwise it moves each job to its
     * pixel's source point, raised to page altitude plus observer height.
     */
    private void adjustPoints() {
        Iterator iter;
        List<Job> jobs=new ArrayList();
        StringBuilder sb=new StringBuilder();
        // Every attribute's content is cast to Job, so content of any other type throws
        // ClassCastException here.
        for(iter=getAttributes().iterator(); iter.hasNext();) {
            Job job = (Job)((Attribute)iter.next()).getContent();
            if(job.needsAdjustment()) {
                jobs.add(job);
                String name = job.getLabel();
                sb.append(messageKeys[5] + name + "\n");
            }
        }
        if(jobs.size() > 0) {
            String message= Messages.format(messageKeys[1],sb.toString());
            String title=Messages.format(messageKeys[6]);
            int r=JOptionPane.showConfirmDialog(AppContext.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_OPTION);
            // In Swing YES_OPTION and OK_OPTION share the value 0, so answering Yes continues.
            if( r != JOptionPane.OK_OPTION) {
                return;
            }
        } else {
            return;
        }
        Iterator<Job> jobIter=jobs.iterator();
        for(;jobIter.hasNext();) {
            Job job=jobIter.next();
            Point2d pixel2d=job.getPixel();
            MutablePoint3d pixel3d = scanPage.mapToSource(pixel2d.getX(),pixel2d.getY());
            // 1.7 is used only when there is no document; with page altitude 100 and no document
            // the point's Y becomes 101.7.
            double zGoal=1.7d;
            Document3 doc=getDocument();
            if(doc!=null) {
                zGoal= doc.getObserverHeight().doubleValue();
            }
            pixel3d.setY(scanPage.getAltitude()+zGoal);
            job.setLocation((Tuple3Base)pixel3d);
        }
    }

    @Override
    public boolean applyValue(PropertyKey3 key, Object value, boolean real) {
        // Keys that are not calibration fields go to the superclass and skip fireChanged and the
        // altitude write-back.
        CalibrationField field=key.asType(CalibrationField.class);
        if(field==null) {
            super.applyValue(key, value, real);
            return computeEnabled();
        }     
        // old is captured before any change so that fireChanged can report it; the three altitude
        // values stay null unless the altitude branch reads them.
        Object old=getValue(key), maxAlt=null, minAlt=null, defAlt=null;
        boolean saveAlt=false;
        TypedValue tv;
        switch(field) {
            case IMAGE_PATH:
                Path path=null;
                // A TypedValue, a String converted through TypedValue, or a Path are accepted; any
                // other value leaves path null.
                if(value instanceof TypedValue) {
                    tv=(TypedValue)value;
                    path=(Path)tv.getValue();
                }
                else if(value instanceof String) {
                    tv=new TypedValue((String)value,Path.class);
                    path=(Path)tv.getValue();
                }
                else if(value instanceof Path) {
                    path=(Path)value;
                }
                // action stays -1 when the page has no elements, so no prompt appears and the
                // choice counts as not OK. Only a Yes answer passes false to setFile and keeps the
                // jobs valid.
                int action=-1;
                if(!CollectionUtil.isEmpty(scanPage.getElements())) {
                    String message=Messages.format(messageKeys[4]);
                    String title=Messages.format(messageKeys[8]);
                    action = JOptionPane.showConfirmDialog(AppContext.getInstance().getMainFrame(),
                            message,title, JOptionPane.YES_NO_OPTION);
                }
                scanPage.setFile(path,this,action != JOptionPane.OK_OPTION);
                // All four calibration points are cleared, since they were taken for the previous
                // image.
                write((PropertyKey3)CalibrationField.PIXEL_COORD_ONE, null, false);
                write((PropertyKey3)CalibrationField.PIXEL_COORD_TWO, null, false);
                write((PropertyKey3)CalibrationField.MOTOR_COORD_ONE, null, false);
                write((PropertyKey3)CalibrationField.MOTOR_COORD_TWO, null, false);
                if(action != JOptionPane.OK_OPTION) {
                    visit(n-> {
                        Attribute attr=n.getAttributes().isEmpty() ? null : n.getAttributes().get(0);
                        if(attr instanceof Job) {
                            ((Job)attr).setValid(false);
                        }
                        return true;
                    });
                }
                setDirty(true);
                break;
    
            case PIXEL_COORD_ONE:
                // Only a MutablePoint3d is used, and its Z is dropped; other values are ignored
                // here, but the change is still fired below.
                if(value instanceof MutablePoint3d) {
                    MutablePoint3d p3d= (MutablePoint3d)value;
                    scanPage.setPixelCoordOne(new MutablePoint2f(p3d.getXFloat(),p3d.getYFloat()));
                }
                break;
            case PIXEL_COORD_TWO:
                if(value instanceof MutablePoint3d) {
                    MutablePoint3d p3d= (MutablePoint3d)value;
                    scanPage.setPixelCoordTwo(new MutablePoint2f(p3d.getXFloat(),p3d.getYFloat()));
                }
                break;
            case MOTOR_COORD_ONE:
                if(value instanceof MutablePoint3d) {
                    MutablePoint3d p3d= (MutablePoint3d)value;
                    // Motor points keep all three coordinates, unlike the two-dimensional pixel
                    // points.
                    scanPage.setMotorCoordOne(new MutablePoint3f(p3d));
                }
                break;
            case MOTOR_COORD_TWO:
                if(value instanceof MutablePoint3d) {
                    MutablePoint3d p3d= (MutablePoint3d)value;
                    scanPage.setMotorCoordTwo(new MutablePoint3f(p3d));
                }
                break;
            case RECALC:
                setNeedsUpdate(true);
                computeEnabled();
                saveAlt=true;
                break;
            case RESTORE:
                refresh();
                break;
            // The result of prepare is ignored; it recomputes the page and may ask about job
            // adjustment before the changes are applied.
            case APPLY:
                prepare(false);
                applyChanges();
                setDirty(true);
                break;
            case CURRENT_ALTITUDE:
                // Anything but a length Measure returns false without firing a change; a valid
                // value goes to metres and then to Unit.PIVOT.
                if(!(value instanceof Measure)) {
                    return false;
                }
                Measure current=(Measure)value;
                if(!current.has(Category2.LENGTH)) {
                    return false;
                }
                setAltitude(Unit.PIVOT.fromMetres(current.convertTo(Unit.METRE).doubleValue()),real);
                break;
            case MINIMAL_ALTITUDE:
            case MAXIMAL_ALTITUDE:
            case DEFAULT_ALTITUDE:
                if(!(value instanceof Measure)) {
                    return false;
                }
                Measure m=(Measure)value;
                if(m.has(Category2.LENGTH)) {
                    saveAlt=true;
                    // The three stored altitudes are read before the change and written back after
                    // fireChanged.
                    defAlt=getValue(CalibrationField.DEFAULT_ALTITUDE);
                    minAlt=getValue(CalibrationField.MINIMAL_ALTITUDE);
                    maxAlt=getValue(CalibrationField.MAXIMAL_ALTITUDE);
                    double d=Unit.PIVOT.fromMetres(((Measure)value).convertTo(Unit.METRE).doubleValue());
                    switch(field) {
                        case MINIMAL_ALTITUDE:
                            setMinimalValue(d,real);
                            break;
                        case MAXIMAL_ALTITUDE:
                            setMaximalValue(d,real);
                            break;
                        case DEFAULT_ALTITUDE:
                            // The default altitude goes through applyScale, which widens the
                            // range, while the limits move a bound and clamp the current altitude.
                            applyScale(d,real);
                            break;
                    }
                } else {
                    return false;
                }
                break;
            default:
                // An unhandled field is logged with this class and the key, and false is returned
                // without firing a change.
                Log.LOG.error(messageKeys[2] + getClass().getSimpleName() + messageKeys[3] +String.valueOf(key)+"");
                return false;
        }
        // The change is reported before the altitudes are written back, and the result is the
        // recomputed enabled flag.
        fireChanged(key, old);
        if(saveAlt) {
            write(CalibrationField.DEFAULT_ALTITUDE, defAlt, false);
            write(CalibrationField.MINIMAL_ALTITUDE, minAlt, false);
            write(CalibrationField.MAXIMAL_ALTITUDE, maxAlt, false);
        }
        return computeEnabled();
    }

    /**
     * Nine strings built once; the log and dialog calls above index them from 0 to 8.
     */
    private static final String[] messageKeys;
    static {
        // the keys are kept masked in two blocks, each chunk prefixed by its length
        String[] keys = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 'S';
        int pos = -1;
        int key = 108;
        boolean lastBlock = false;
        // When the data has no characters every slot is filled directly and the loop is skipped.
        if (data.isEmpty()) Arrays.fill(keys, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                // Each character is XORed with key XOR a mask chosen by its index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            pos += chunkLength;
            // While data remains, the character after a chunk gives the next chunk's length.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block a second one is read with its own data, first length and key;
            // the loop ends after that block.
            lastBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u001c';
            pos = -1;
            key = 95;
        }
        messageKeys = keys;
    }
}
