package unnamed;

import geometry.Tuple3Distance;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ChunkScheduler {
    public static final int BUCKET_COUNT = 32;
    private static final int SLOT_COUNT = 32;
    private static final int MIN_WEIGHT = 5;
    private static final int HEAVY_WEIGHT = 1000;
    private static final double SCORE_SCALE = 100.0;
    private static final int RETRY_LIMIT = 10;

    private int cost;
    private int count;

    private final BucketIndex[] buckets;
    private final Set<Item2> placed = new HashSet<>();
    private final Set<Item2> chosen = new HashSet<>();

    private int usedWeight;
    private int capacity;
    private final ChunkLayer context;
    private static final String[] labels;
    private static final int SMALL_LIMIT = 100;
    private static final int LARGE_LIMIT = 10000;
    private static final double[] weightCurve;

    private static final double CURVE_STEP = 3.125;

    static {
        // decodes the string table; the second part uses its own block length and mask
        String[] buffer = new String[15];
        int strIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char blockLength = '\u0003';
        int pos = -1;
        int mask = 12;
        boolean secondPart = false;

        if (encoded.isEmpty()) java.util.Arrays.fill(buffer, ""); else while (true) {
            pos++;
            char[] decodedChars = encoded.substring(pos, pos + blockLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 103;
                        break;
                    default:
                        key = 103;
                        break;
                }
                decodedChars[k] = (char) (decodedChars[k] ^ (mask ^ key));
                k++;
            } while (k < decodedChars.length);
            buffer[strIndex++] = new String(decodedChars).intern();

            pos += blockLength;
            if (pos < length) {
                blockLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            blockLength = '\u0006';
            pos = -1;
            mask = 69;
            secondPart = true;
        }

        labels = buffer;

        double[] curve = new double[32];
        Map<Integer, Double> anchors = new HashMap<>();
        anchors.put(2, 0.1);
        anchors.put(5, 0.5);
        anchors.put(10, 1.0);
        anchors.put(50, 2.0);
        anchors.put(100, 3.0);

        for (int i = 0; i < curve.length; ++i) {
            curve[i] = Double.NEGATIVE_INFINITY;
        }

        for (Map.Entry<Integer, Double> entry : anchors.entrySet()) {
            int idx = (int) (entry.getKey() / CURVE_STEP);
            if (idx >= 0 && idx < curve.length) {
                curve[idx] = entry.getValue();
            }
        }

        int lastIndex = -1;
        for (int i = 0; i < curve.length; ++i) {
            if (curve[i] == Double.NEGATIVE_INFINITY) {
                int nextIndex = -1;
                double nextValue = 0.0;
                for (int j = i + 1; j < curve.length; ++j) {
                    if (curve[j] != Double.NEGATIVE_INFINITY) {
                        nextIndex = j;
                        nextValue = curve[j];
                        break;
                    }
                }
                if (nextIndex == -1) {
                    curve[i] = curve[i - 1];
                } else if (lastIndex == -1) {
                    curve[i] = nextValue;
                } else {
                    double prevValue = curve[lastIndex];
                    curve[i] = prevValue + (nextValue - prevValue) * (i - lastIndex) / (nextIndex - lastIndex);
                }
            } else {
                lastIndex = i;
            }
        }

        weightCurve = curve;
    }

    public ChunkScheduler(@TypeUseAnnotation ChunkLayer context, int capacity) {
        this.context = context;
        this.capacity = capacity;
        this.cost = 0;

        this.buckets = new BucketIndex[BUCKET_COUNT];
        for (int i = 0; i < BUCKET_COUNT; ++i) {
            this.buckets[i] = new BucketIndex();
        }
    }

    public ChunkScheduler(@TypeUseAnnotation ChunkLayer chunkLayer,
                          @TypeUseAnnotation Viewport2 viewport,
                          List<Item2> items,
                          Predicate<Candidate> filter,
                          boolean strict,
                          int capacity,
                          boolean mirrored) {
        this(chunkLayer, capacity);
        boolean windowed = SpinnerOverlay.isWindowed();

        if (viewport.getViewport() == null) {
            return;
        }

        Node3 rootNode = this.context.getRoot();
        if (rootNode == null || !(rootNode instanceof FnHistogram) || windowed) {
            return;
        }

        Viewport docViewport = viewport.getViewport().forDocument(this.context.getConfig());
        if (mirrored) {
            docViewport.setMirrored(true);
        }
        this.planList(docViewport, items, filter, strict);
    }

    public ChunkScheduler(@TypeUseAnnotation ChunkLayer chunkLayer,
                          @TypeUseAnnotation Viewport viewport,
                          List<Item2> items,
                          Predicate<Candidate> filter,
                          boolean strict,
                          int capacity) {
        this(chunkLayer, capacity);
        this.planList(viewport, items, filter, strict);
    }

    private void planList(@TypeUseAnnotation Viewport viewport,
                          List<Item2> items,
                          Predicate<Candidate> filter,
                          boolean strict) {
        boolean windowed = SpinnerOverlay.isWindowed();
        Node3 rootNode = this.context.getRoot();

        if (rootNode == null) {
            return;
        }
        if (!(rootNode instanceof FnHistogram)) {
            return;
        }
        if (windowed) {
            return;
        }

        Document3 doc = this.context.getConfig();
        if (!CollectionUtil.isEmpty(items)) {
            // items of the current document go straight into the first bucket
            for (Item2 item : items) {
                if (item.getDocument() == doc && !this.isPlaced(item)) {
                    this.addToBucket(0, item, 0.0);
                }
            }
        }

        this.plan(viewport, filter, strict);
    }

    public void plan(@TypeUseAnnotation Viewport viewport, Predicate<Candidate> filter, boolean strict) {
        boolean windowed = SpinnerOverlay.isWindowed();
        if (!viewport.hasTarget()) {
            return;
        }
        Node3 rootNode = this.context.getRoot();
        if (rootNode == null) {
            return;
        }
        if (!(rootNode instanceof FnHistogram)) {
            return;
        }
        FnHistogram fn = (FnHistogram) rootNode;
        if (windowed) {
            return;
        }

        Consumer<Candidate> enqueue = candidate -> {
            boolean windowedNow = SpinnerOverlay.isWindowed();
            boolean allowed = true;
            if (filter != null) {
                allowed = filter.test(candidate);
            }
            if (!allowed) {
                return;
            }
            if (candidate instanceof Item2 item && !windowedNow) {
                this.considerItem(item, viewport, strict);
            }
        };
        fn.forEachCandidate(candidate -> {
            boolean seenItem;
            if (strict) {
                seenItem = viewport.isVisibleTo(candidate.getBounds(true), ChunkLayer.level);
            } else {
                seenItem = true;
            }
            if (!seenItem) {
                return false;
            }
            if (candidate.getCount() > HEAVY_WEIGHT) {
                Log.LOG.debug(viewport.getLabel() + labels[11] + candidate.getCount() + labels[7] + candidate.getLabel() + labels[10] + String.valueOf(candidate.getBounds(true)));
            }

            candidate.forEachItem(enqueue);
            return true;
        });
        this.selectItems();
    }

    private void considerItem(@TypeUseAnnotation Item2 item, @TypeUseAnnotation Viewport viewport, boolean strict) {
        boolean windowed = SpinnerOverlay.isWindowed();
        if (!viewport.hasTarget()) {
            return;
        }
        if (this.isPlaced(item)) {
            return;
        }
        double worldDistance;
        int meaningfulScore;
        BoundingBox2 bounds = item.getBounds();
        if (!BoundingBox2.isValid(bounds)) {
            return;
        }
        if ((item.isFixed() || item.isPinned()) && !windowed) {
            // закреплённый предмет получает наивысший приоритет независимо от его координат
            worldDistance = 0.0;
            meaningfulScore = Integer.MAX_VALUE;
        } else {
            Tuple3Distance source = (Tuple3Distance) viewport.getSourceWorld();
            Tuple3Distance center = (Tuple3Distance) bounds.getCenter();
            worldDistance = Geometry2.distanceBetween(source, center) - bounds.getRadius();
            meaningfulScore = viewport.visibilityScore(bounds);

            if (viewport.isSourceBased()) {
                if (worldDistance < ChunkLayer.ratio) {
                    meaningfulScore = Integer.MAX_VALUE;
                }
            }
        }
        if (strict) {
            if (meaningfulScore <= ChunkLayer.level) {
                return;
            }
        }
        int bucketIndex = ChunkScheduler.bucketIndex(meaningfulScore);
        if (bucketIndex > -1) {
            this.addToBucket(bucketIndex, item, worldDistance);
        }
    }

    private void selectItems() {
        boolean headless = SpinnerOverlay.isHeadless();
        this.usedWeight = 0;
        this.chosen.clear();

        for (int b = 0; b < this.buckets.length; b++) {
            Set<Item2>[] bArr2 = this.buckets[b].getBuckets();
            if (CollectionUtil.isEmptyArray(bArr2) && headless) {
                continue;
            }

            for (int i = 0; i < bArr2.length; i++) {
                Set<Item2> bucket = bArr2[i];
                if (CollectionUtil.isEmpty(bucket) && headless) {
                    continue;
                }

                for (Item2 item : bucket) {
                    int itemWeight = item.getWeight();
                    this.usedWeight = usedWeight + itemWeight;
                    this.chosen.add(item);
                    // stop once the capacity is exceeded
                    if (usedWeight > capacity && headless) {
                        return;
                    }
                }
            }
        }
    }

    public boolean isPlaced(@TypeUseAnnotation Item2 item) {
        return this.placed.contains(item);
    }

    public boolean isChosen(@TypeUseAnnotation Item2 item) {
        return this.chosen.contains(item);
    }

    public void forEachItem(@TypeUseAnnotation Consumer<Item2> consumer) {
        boolean headless = SpinnerOverlay.isHeadless();

        for (int b = 0; b < this.buckets.length; b++) {
            Set<Item2>[] bArr3 = this.buckets[b].getBuckets();
            if (CollectionUtil.isEmptyArray(bArr3) && headless) {
                continue;
            }

            for (int i = 0; i < bArr3.length; i++) {
                Set<Item2> bucket = bArr3[i];
                if (CollectionUtil.isEmpty(bucket) && headless) {
                    continue;
                }

                for (Item2 item : bucket) {
                    consumer.accept(item);
                }
            }
        }
    }

    private void addToBucket(int bucket, @TypeUseAnnotation Item2 item, double worldDistance) {
        if (bucket < 0 || bucket >= this.buckets.length) {
            return;
        }
        this.cost = this.cost + this.buckets[bucket].add2(item, worldDistance);
        this.count = this.count + 1;
        this.placed.add(item);
    }

    public String describe() {
        List<String> lines = new ArrayList<>();
        int cover = this.count;
        lines.add(labels[4] + this.cost + labels[2] + cover + labels[13]);

        int used = this.usedWeight;
        lines.add(labels[14] + used + labels[8] + this.chosen.size() + labels[12]);
        lines.add(labels[6]);

        for (int b = 0; b < BUCKET_COUNT; b++) {
            String row = labels[0] + b + labels[1];
            Set<Item2>[] cells = this.buckets[b].getBuckets();
            if (cells != null) {

                for (int slot = 0; slot < SLOT_COUNT; slot++) {
                    Set<Item2> set = cells[slot];
                    int total = 0;
                    if (set != null) {
                        for (Item2 item : set) {
                            total += item.getWeight();
                        }
                    }
                    String symbol = " ";
                    if (total >= 1000) {
                        double div = total / 1000.0;
                        int whole = (int) div;
                        symbol = whole + "";
                    } else if (total > 0) {
                        symbol = labels[5];
                    }
                    String part = total > 0 ? set.size() + labels[9] + symbol : "";
                    row = row + part + labels[3];
                }
            }
            lines.add(row);
        }
        return String.join("\n", lines);
    }

    private int bucketIndexWithPenalty(int saliency, double k, int penalty) {
        int base = bucketIndex(saliency);
        if ((double) penalty > 0.8 * capacity) {
            base = base + 1;
        }
        return base;
    }

    private static int bucketIndex(int weight) {
        if (weight < MIN_WEIGHT) {
            return SLOT_COUNT - 1;
        }
        if (weight >= HEAVY_WEIGHT) {
            return 0;
        }
        int clipped = HEAVY_WEIGHT - weight;
        double bucket = (SLOT_COUNT - 1) * clipped / (double) (HEAVY_WEIGHT - MIN_WEIGHT);
        return (int) bucket;
    }
}
