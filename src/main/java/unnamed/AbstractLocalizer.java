/*
 * Holds the shared state of a circle-fit estimator: the parameter vector, per-parameter offsets,
 * covariance, noise, bias, iteration count, dimension, range limit and an optional histogram
 * filter. allocate sizes the arrays, and the setters copy values into them, so allocate must run
 * before setOffsets or setCovariance is used on an empty instance. optimize passes each rendered
 * sample through the subclass's accumulate and then calls solve. describe and parseLines turn the
 * fields into labelled text lines and back, using labels from a static key table.
 */
package unnamed;

import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLocalizer implements CircleFit {

    protected double noise;
    /**
     * Positive infinity means no range limit until setMaxRange or parsed text replaces it.
     */
    protected double maxRange = Double.POSITIVE_INFINITY;
    /**
     * After allocate, holds one entry per state parameter.
     */
    protected double[] offsets;
    protected double[] state;
    protected double bias;
    /**
     * Square matrix whose side equals the state length when created by allocate.
     */
    protected double[][] covariance;
    protected int iterations;
    protected int dimension;
    protected Histogram filter;

    /**
     * Static, so one mode is shared by every instance; the static block sets it to 118.
     */
    private static int mode;
    /**
     * Labels and separators that parseLines and describe look up by index; always 22 entries.
     */
    private static final String[] keys;

    // Sets the default mode and decodes the key table from its two packed forms.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 13;
        int offset = -1;
        // Sets the mode before the key table is assigned, so modeFlag returns 0 by default.
        setMode(118);
        int salt = 27;
        boolean secondTable = false;
        // With empty packed text every slot is filled with an empty string; otherwise the loop
        // decodes chunks.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            // Each pass takes chunkLength characters, XORs each one with the salt and a mask that
            // repeats every 7 positions, then interns the result.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 41; break;
                    case 1: mask = 120; break;
                    case 2: mask = 73; break;
                    case 3: mask = 85; break;
                    case 4: mask = 126; break;
                    case 5: mask = 100; break;
                    default: mask = 83; break;
                }
                chars[pos] ^= salt ^ mask;
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character just after a chunk holds the length of the next chunk.
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The first table's end switches to the second table, which has its own chunk length
            // and salt; the second table's end stops the loop.
            if (secondTable) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 16;
            offset = -1;
            salt = 96;
            secondTable = true;
        }
        keys = decoded;
    }

    public abstract int modelId();

    /**
     * Replaces state, offsets and covariance with zeroed arrays of the given length; the dimension
     * field is left unchanged.
     */
    public void allocate(int dimension){
        this.state = new double[dimension];
        this.offsets = new double[dimension];
        this.covariance = new double[dimension][dimension];
    }

    /**
     * Derives r from the current state, lets renderLayers call accumulate once per sample to fill
     * result and the square matrix m, then hands both to solve.
     */
    public void optimize(List<PersistentMap> input, List<AbstractFeature> features, List<AbstractFeature> defects, boolean useCircleFit, int opacity, double weight){
        final double[] state = getState();
        final double[] r = deriveParameters(state);
        ArrayList result = new ArrayList<>();
        final double[][] m = new double[state.length][state.length];
        LayerExporter.renderLayers((sample) -> {
            accumulate(sample, state, r, result, m);
        }, features, input,  defects, useCircleFit, opacity,  null, 0, null, weight, 1, false);
        solve(result, null, m);
    }

    @Override
    public void setState(double[] state){
        // The array is created only on first use, with the input's length; later calls copy into
        // the existing array.
        if (this.state == null){
            this.state = (new double[state.length]);
        }
        for (int i = 0; i < state.length; i++){
            this.state[i] = (state[i]);
        }
    }

    @Override
    public double[] getState(){
        return this.state;
    }

    @Override
    public void setNoise(double noise){
        this.noise = (noise);
    }

    @Override
    public void setBias(double bias){
        this.bias = (bias);
    }

    @Override
    public void setOffsets(double[] offsets){
        // Copies into the array that allocate made, so allocate must have run with at least
        // offsets.length entries.
        for (int i = 0; i < offsets.length; i++){
            this.offsets[i] = (offsets[i]);
        }
    }

    @Override
    public void setIterations(int iterations){
        this.iterations = (iterations);
    }

    @Override
    public void setDimension(int dimension){
        this.dimension = (dimension);
    }

    @Override
    public void setFilter(Histogram filter){
        this.filter = (filter);
    }

    @Override
    public double getNoise(){
        return this.noise;
    }

    @Override
    public int getDimension(){
        return this.dimension;
    }

    @Override
    public int getIterations(){
        return this.iterations;
    }

    @Override
    public Histogram getFilter(){
        return this.filter;
    }

    @Override
    public double getMaxRange(){
        return this.maxRange;
    }

    @Override
    public void setCovariance(double[][] m){
        // As with setState, the matrix is created only when none exists yet, and values are copied
        // element by element.
        if (this.covariance == null){
            this.covariance = (new double[m.length][m.length]);
        }
        for (int i = 0; i < m.length; i++){
            for (int j = 0; j < m.length; j++){
                this.covariance[i][j] = (m[i][j]);
            }
        }
    }

    @Override
    public void setMaxRange(double maxRange){
        this.maxRange = (maxRange);
    }

    @Override
    public String toString(){
        return String.join("\n", describe());
    }

    /**
     * Splits each line on keys[5]; the value is empty unless the split yields exactly two parts.
     * Scalar fields are set at once, while the ray count, offset text, model text and filter lines
     * are held until the loop ends.
     */
    public void parseLines(String[] lines){
        if (CollectionUtil.isNullOrEmpty(lines))
            return;
        int rayCount = 0;
        String offsetData = "";
        String model = "";
        boolean collecting = false;
        List<String> sectorLines = null;
        for (int i = 0; i < lines.length; i++){
            String[] kv = lines[i].split(keys[5]);
            String key = kv[0];
            String value = kv.length == 2 ? kv[1] : "";
            // While collecting, known keys are skipped and any other line goes to the filter section.
            if (key.equals(keys[3])) {
                if (!collecting){
                    offsetData = value.trim();
                }
            } else if (key.equals(keys[0])) {
                if (!collecting){
                    this.dimension = (Integer.parseInt(value.trim()));
                }
            } else if (key.equals(keys[13])) {
                if (!collecting){
                    rayCount = Integer.parseInt(value.trim());
                }
            } else if (key.equals(keys[7])) {
                if (!collecting){
                    iterations = Integer.parseInt(value.trim());
                }
            } else if (key.equals(keys[17])) {
                if (!collecting){
                    model = value.trim();
                }
            } else if (key.equals(keys[11])) {
                collecting = false;
            } else if (key.equals(keys[2])) {
                // Starting a section discards any filter lines collected earlier, so only the last
                // section is kept.
                collecting = true;
                sectorLines = new ArrayList<String>();
            } else if (key.equals(keys[6])) {
                if (!collecting){
                    this.noise = Double.parseDouble(value.trim());
                }
            } else if (key.equals(keys[21])) {
                if (!collecting){
                    this.maxRange = Double.parseDouble(value.trim());
                }
            } else if (key.equals(keys[9])) {
                if (!collecting){
                    this.bias = Double.parseDouble(value.trim());
                }
            } else if (collecting){
                sectorLines.add(lines[i].trim());
            }
        }
        // Arrays are built only for a positive ray count; otherwise offsets, model values and
        // filter lines are ignored, although scalars such as noise and bias are already set.
        if (rayCount > 0){
            allocate(rayCount);
            if (!CollectionUtil.isNullOrEmpty(offsetData)){
                String[] offsetStrs = offsetData.split("");
                for (int i = 0; i < offsetStrs.length; i++){
                    this.offsets[i] = (Double.parseDouble(offsetStrs[i].trim()));
                }
            }
            if (!CollectionUtil.isNullOrEmpty(model)){
                String[] modelStrs = model.split("");
                for (int i = 0; i < modelStrs.length; i++){
                    this.state[i] = (Double.parseDouble(modelStrs[i].trim()));
                }
            }
            if (!CollectionUtil.isEmpty(sectorLines)){
                // Filter lines are rejoined with newlines and parsed as a single block.
                this.filter = (Histogram.fromString(String.join("\n", sectorLines)));
            }
        }
    }

    public void parse(String input){
        String[] lines = input.split("\n");
        parseLines(lines);
    }

    public List<String> describe(){
        // The ray count comes from the state length, or 0 when there is no state, and the offsets
        // loop reuses it.
        int rayCount = state != null ? state.length : 0;
        List<String> output = new ArrayList<String>();
        output.add(keys[4] + modelId());
        output.add(keys[19] + rayCount);
        output.add(keys[18] + iterations);
        output.add(keys[20] + this.dimension);
        output.add(keys[15]+ this.noise);
        output.add(keys[16] + this.bias);
        output.add(keys[1] + this.maxRange);
        if (this.offsets != null){
            String offsetData = "";
            for (int i = 0; i < rayCount; i++){
                offsetData += this.offsets[i];
                if (i < rayCount - 1){
                    offsetData += "";
                }
            }
            output.add(keys[8] + offsetData);
        }
        if (state != null){
            String state = "";
            for (int i = 0; i < rayCount; i++){
                state += this.state[i];
                if (i < rayCount - 1){
                    state += "";
                }
            }
            output.add(keys[12] + state);
        }
        // The filter section is framed by keys[10] and keys[14], with the histogram's own lines
        // between them.
        if (this.filter != null){
            output.add(keys[10]);
            output.addAll(this.filter.describe());
            output.add(keys[14]);
        }
        return output;
    }

    public static void setMode(int _mode) {
        AbstractLocalizer.mode = _mode;
    }

    public static int getMode() {
        return AbstractLocalizer.mode;
    }

    /**
     * Returns 42 only when the mode is 0; with the default mode of 118 it returns 0.
     */
    public static int modeFlag() {
        return (getMode() == 0) ? 42 : 0;
    }

}
