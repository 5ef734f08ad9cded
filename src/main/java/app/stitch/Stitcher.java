package app.stitch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

import geometry.Matrix4Double;
import unnamed.Attribute;
import unnamed.CameraType;
import unnamed.CollectionUtil;
import unnamed.GroupedLog;
import unnamed.ImageFormat;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.PathKey;
import unnamed.PropertyBag2;
import unnamed.TransformUtil;

public class Stitcher {
    private static final String[] strings;

    static {
        String[] decoded = new String[30];
        int decodedCount = 0;
        String data = "";
        int dataLength = "".length();
        char dataBlockChar = '\u0016';
        int blockOffset = -1;
        int key = 101;
        // Two data strings are decoded one after the other, each with its own key
        boolean secondPart = false;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            blockOffset++;
            char[] chars = data.substring(blockOffset, blockOffset + dataBlockChar).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[decodedCount++] = new String(chars).intern();

            if ((blockOffset += dataBlockChar) < dataLength) {
                dataBlockChar = data.charAt(blockOffset);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            dataBlockChar = '\u0012';
            blockOffset = -1;
            key = 29;
            secondPart = true;
        }
        strings = decoded;
    }


    private static Map<Integer, CalibrationEntry> loadCalibration(Path path) {
        Map<Integer, CalibrationEntry> entries = new TreeMap<>();
        String content;
        try {
            content = new String(Files.readAllBytes(path));
        } catch (IOException error) {
            Log.LOG.error(Log.format(error));
            return null;
        }
        String text = content.replace(strings[26], "\n");

        Pattern pattern = Pattern.compile(strings[8]);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));

            double[] data = new double[9];
            for (int k = 0; k < 9; k++) {
                data[k] = Double.parseDouble(matcher.group(2 + k));
            }

            double[] position = new double[3];
            for (int k = 0; k < 3; k++) {
                position[k] = Double.parseDouble(matcher.group(11 + k));
            }

            Matcher keyMatcher = Pattern.compile(strings[16] + index + strings[5]).matcher(text);
            keyMatcher.find();
            int key = Integer.parseInt(keyMatcher.group(2));

            entries.put(key, new CalibrationEntry(index, key, data, position));
        }
        return entries;
    }

    public static void stitchSequence() {
        ImageUtil.init();
        Map<Integer, CalibrationEntry> configuration = loadCalibration(Paths.get(strings[20]));
        if (CollectionUtil.isEmpty(configuration)) {
            return;
        }
        int[] tileOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

        List<Integer> shuffledEntries = new ArrayList<>(configuration.keySet());
        Collections.shuffle(shuffledEntries, new Random(0L));

        Path sequenceBase = Paths.get(strings[4]);
        String sequencePrefix = strings[18];
        Path imageBase = Paths.get(strings[2]);
        String imageFormat = ImageFormat.JPG.getExtension();
        String imagePrefix = strings[23] + imageFormat;

        MatOfFloat distortionCoeffs = new MatOfFloat(0.054477718F, 0.023057126F, -0.021910382F, 0.0056422194F);
        Mat intrinsicMat = new Mat(3, 3, 5);
        intrinsicMat.put(0, 0, 847.0F, 0.0F, 959.5F, 0.0F, 847.0F, 719.5F, 0.0F, 0.0F, 1.0F);
        CameraParams cameraParams = new CameraParams(intrinsicMat, distortionCoeffs, CameraType.FISHEYE);

        Set<Integer> inliers = null;
        float[] focalLengths = {1, 2, 4};
        FeatureType keypointType = FeatureType.SIFT;
        Feature2D keypoints = Config.createDetector(keypointType);
        DescriptorMatcher descriptors = Config.createMatcher(keypointType);

        List<Transform> perspectiveTransforms = new ArrayList<>();
        List<Transform> posedTransforms = new ArrayList<>();

        for (int cameraId : shuffledEntries) {
            Transform estimatedPose = Config.estimatePose(sequenceBase, sequencePrefix, tileOrder, keypoints, descriptors,
                    Config.loadImage(imageBase, String.format(imagePrefix, cameraId), cameraId), cameraParams, focalLengths);

            CalibrationEntry cameraInfo = configuration.get(cameraId);

            String formatArg = String.format(strings[6], Integer.valueOf(estimatedPose.getLevel()));
            Attribute originalPose = new Attribute(sequenceBase.resolve(formatArg));
            originalPose.load((PropertyBag2) null, (PathKey) null, (GroupedLog) null);

            if (!estimatedPose.isValid(5, -1.0)) {
                Log.LOG.info(strings[28] + cameraId + strings[0]);
            } else {
                Matrix4Double cameraTransform = estimatedPose.toPose();
                Matrix4Double originalTransform = TransformUtil.multiply(new Matrix4Double[]{originalPose.getTransform(), TransformUtil.invert(cameraTransform)});
                cameraTransform = (new Transform(cameraInfo.getPose())).toPose();
                Matrix4Double posedTransform = TransformUtil.multiply(new Matrix4Double[]{originalTransform, TransformUtil.invert(cameraTransform)});


                Logger logger = Log.LOG;
                String infoMsg = strings[19] + cameraId + strings[7] + estimatedPose.getLevel() + strings[17] + estimatedPose.getCount() + strings[14] + posedTransform.toString();

                logger.info(infoMsg);

                Transform computedPose = new Transform(posedTransform);
                computedPose.setLevel(cameraId);
                computedPose.setCount(estimatedPose.getCount());


                Transform originalEntryPose = new Transform(originalTransform);
                originalEntryPose.setLevel(cameraId);
                originalEntryPose.setCount(estimatedPose.getCount());

                perspectiveTransforms.add(originalEntryPose);
                posedTransforms.add(computedPose);
            }

            if (posedTransforms.size() >= 5) {
                ConsensusResult result = Config.findConsensus(posedTransforms, 5);
                Log.LOG.info(strings[29] + result.error);

                if (result.error < 0.6) {
                    inliers = result.inliers;
                    break;
                }
            }
        }
        if (inliers == null) {
            return;
        }


        List<Transform> originalPosesForGoodTiles = new ArrayList<>();
        List<Transform> computedPosesForGoodTiles = new ArrayList<>();

        for (int j = 0; j < posedTransforms.size(); j++) {

            if (inliers.contains(posedTransforms.get(j).getLevel())) {
                originalPosesForGoodTiles.add(perspectiveTransforms.get(j));
                computedPosesForGoodTiles.add(posedTransforms.get(j));
            }
        }


        int[] indexes = Config.selectReferencePair(computedPosesForGoodTiles);

        int idx1 = computedPosesForGoodTiles.get(indexes[0]).getLevel();
        int idx2 = computedPosesForGoodTiles.get(indexes[1]).getLevel();

        Transform originalPerspectiveRef1 = originalPosesForGoodTiles.get(indexes[0]);
        Transform originalPerspectiveRef2 = originalPosesForGoodTiles.get(indexes[1]);
        Transform calibrationRef1 = new Transform((configuration.get(idx1)).getPose());
        Transform calibrationRef2 = new Transform((configuration.get(idx2)).getPose());
        double calibrationRefDistance = Config.distance(calibrationRef1, calibrationRef2, -1);
        double originalPerspectiveRefDistance = Config.distance(originalPerspectiveRef1, originalPerspectiveRef2, -1);
        double factor = originalPerspectiveRefDistance / calibrationRefDistance;
        Matrix4Double scaleMatrix = new Matrix4Double(new double[]{factor, 0.0D, 0.0D, 0.0D, 0.0D, factor, 0.0D, 0.0D, 0.0D, 0.0D, factor, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D});
        Matrix4Double calibrationMatrix1 = calibrationRef1.toPose();
        Matrix4Double calibrationMatrix2 = calibrationRef2.toPose();


        Matrix4Double cam1ToWorld = originalPerspectiveRef1.toPose();
        cam1ToWorld = TransformUtil.multiply(new Matrix4Double[]{cam1ToWorld, scaleMatrix, TransformUtil.invert(calibrationMatrix1)});

        Matrix4Double cam2ToWorld = originalPerspectiveRef2.toPose();
        cam2ToWorld = TransformUtil.multiply(new Matrix4Double[]{cam2ToWorld, scaleMatrix, TransformUtil.invert(calibrationMatrix2)});


        Matrix4Double cameraToCameraPose = Transform.average(cam1ToWorld, cam2ToWorld);


        Transform cam1WorldPose = new Transform(cam1ToWorld);
        Transform cam2WorldPose = new Transform(cam2ToWorld);
        Transform averagedCameraToCameraPose = new Transform(cameraToCameraPose);

        Logger logger = Log.LOG;
        String description = cam1WorldPose.describe();
        logger.info(strings[1] + idx1 + strings[9] + description);

        logger = Log.LOG;
        description = cam2WorldPose.describe();
        logger.info(strings[25] + idx2 + strings[11] + description);

        logger = Log.LOG;
        description = averagedCameraToCameraPose.describe();
        logger.info(strings[13] + description);

        for (int cameraId : configuration.keySet()) {
            Transform camera = Config.estimatePose(sequenceBase, sequencePrefix, tileOrder, keypoints, descriptors,
                    Config.loadImage(imageBase, String.format(imagePrefix, cameraId), cameraId), cameraParams, focalLengths);

            String formatArg = String.format(strings[22], Integer.valueOf(camera.getLevel()));
            Attribute originalPose = new Attribute(sequenceBase.resolve(formatArg));
            originalPose.load((PropertyBag2) null, (PathKey) null, (GroupedLog) null);
            if (!camera.isValid(5, -1.0)) {
                Log.LOG.info(strings[12] + cameraId + strings[3] + camera.getLevel() + strings[10] + camera.getCount() + strings[27]);
            } else {
                Matrix4Double cameraTransform = camera.toPose();
                Matrix4Double originalTransform = TransformUtil.multiply(new Matrix4Double[]{originalPose.getTransform(), TransformUtil.invert(cameraTransform)});
                cameraTransform = (new Transform(configuration.get(cameraId).getPose())).toPose();
                cameraTransform = TransformUtil.multiply(new Matrix4Double[]{cameraToCameraPose, cameraTransform, TransformUtil.invert(scaleMatrix)});
                double positionDistance = Config.positionDistance(originalTransform, cameraTransform);
                double rotationDistance = Config.rotationDistance(originalTransform, cameraTransform);
                Log.LOG.info(strings[15] + cameraId + strings[3] + camera.getLevel() + strings[10] + camera.getCount() + strings[21] + positionDistance + strings[24] + rotationDistance);
            }
        }
    }
}
