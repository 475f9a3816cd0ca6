/*
 * Loads a packed binary animation resource into per-image frame rectangles, composite pieces and
 * timed sequences, and draws them with the Graphics API. load fetches the images through
 * GameScreen.loadImage, then loadFromResource reads the resource bytes, loadFromBytes unpacks them
 * and readFrom parses the stream; a failure anywhere on that path is logged and yields null.
 * drawFrame maps a sequence step to a piece, while drawAction takes a piece index directly. Both
 * go through drawPiece, which reads the shared tables and the images array. After releaseImages,
 * draws still walk the pieces but paint nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationSet {
    /**
     * Number of source images the resource describes; readFrom requires it to equal the length of
     * the supplied images array.
     */
    public byte imageCount;
    public short[] frameCounts;
    /**
     * Source rectangles indexed as [image][frame]; frameCounts holds each inner length and bounds
     * the frame index accepted in drawPiece.
     */
    public Frame[][] frames;
    public short pieceCount;
    /**
     * Composite pieces, each placing one or more frame rectangles with its own transform and
     * offset; sequences refer to them by index.
     */
    public Action[] pieces;
    public short sequenceCount;
    public Sequence[] sequences;
    /**
     * Unsigned byte from the stream used as the reference width for mirrored drawing: a part is
     * reflected about baseX plus half this value.
     */
    public int mirrorWidth;
    public int flags;
    public Image[] images;

    private AnimationSet() {

    }

    /**
     * When alternateImages is not null it is read at the same indices as primaryImages, so it must
     * be at least as long. Images are loaded first because readFrom checks the resource's image
     * count against them.
     */
    public static AnimationSet load(String resourcePath, String[] primaryImages,
                                    String[] alternateImages) {
        Image[] images = new Image[primaryImages.length];
        for (int i = 0; i < primaryImages.length; i++) {
            if (alternateImages == null) {
                images[i] = GameScreen.loadImage(primaryImages[i], 3, null);
            } else {
                images[i] = GameScreen.loadImage(primaryImages[i], 3,
                        alternateImages[i]);
            }
        }
        return loadFromResource(resourcePath, images);
    }

    private static AnimationSet loadFromBytes(byte[] packed, Image[] images) {
        byte[] unpacked;
        try {
            // An exception from unpacking or parsing, including the image count mismatch thrown by
            // readFrom, is logged here and becomes null.
            unpacked = StreamUtil.unpack(packed);
            return readFrom(new ByteArrayInputStream(unpacked), images);
        } catch (Exception e) {
            Util.logError(e);
            return null;
        }
    }

    public static AnimationSet loadFromResource(String resourcePath, Image[] images) {
        try {
            return loadFromBytes(Util.readAll(AnimationSet.class
                    .getResourceAsStream(resourcePath)), images);
        } catch (Exception e) {
            Util.logError(e);
            return null;
        }
    }

    /**
     * DataInputStream reads big-endian, and fields must be read in exactly this order: image
     * count, then per image a short frame count and per frame two shorts and two unsigned bytes,
     * then a short piece count and the pieces, two unsigned bytes, a short sequence count, and per
     * sequence an unsigned byte step count with three shorts per step.
     */
    private static AnimationSet readFrom(InputStream inputStream, Image[] images) throws Exception {
        AnimationSet animObj = new AnimationSet();
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        animObj.imageCount = dataInputStream.readByte();
        if (animObj.imageCount == images.length) {
            // read the frame rectangles of each image.
            animObj.frameCounts = new short[animObj.imageCount];
            animObj.frames = new Frame[animObj.imageCount][];
            for (int i = 0; i < animObj.imageCount; i++) {
                animObj.frameCounts[i] = dataInputStream.readShort();

                // initialize all frames
                animObj.frames[i] = new Frame[animObj.frameCounts[i]];
                for (int k = 0; k < animObj.frameCounts[i]; k++) {
                    animObj.frames[i][k] = new Frame();
                    animObj.frames[i][k].srcX = dataInputStream.readShort();
                    animObj.frames[i][k].srcY = dataInputStream.readShort();
                    // Masking with 255 reads width and height as 0 to 255, so a stored byte of -1
                    // becomes 255 rather than a negative size.
                    animObj.frames[i][k].width = dataInputStream.readByte() & 255;
                    animObj.frames[i][k].height = dataInputStream.readByte() & 255;
                }
            }

            // read all actions.
            animObj.pieceCount = dataInputStream.readShort();
            animObj.pieces = new Action[animObj.pieceCount];
            for (int j = 0; j < animObj.pieceCount; j++) {
                // The part count is an unsigned byte, so a piece holds at most 255 parts.
                short partCount = (short) (dataInputStream.readByte() & 255);
                animObj.pieces[j] = new Action(partCount);
                Action action = animObj.pieces[j];
                for (int k2 = 0; k2 < action.count; k2++) {
                    // read images for the piece.
                    action.imageIndices[k2] = dataInputStream.readByte();
                    action.frameIndices[k2] = dataInputStream.readShort();

                    // read transformations for the piece.
                    action.transforms[k2] = dataInputStream.readByte();

                    // read offsets for the piece.
                    action.offsetX[k2] = dataInputStream.readShort();
                    action.offsetY[k2] = dataInputStream.readShort();
                }

                // Hit boxes are optional: a false flag means no count or boxes follow and the
                // field is left as the Action constructor set it. Unlike frame sizes, box sizes
                // are full shorts.
                if (dataInputStream.readBoolean()) {
                    int k3 = dataInputStream.readInt();
                    action.hitBoxes = new Frame[k3];
                    for (int k4 = 0; k4 < k3; k4++) {
                        action.hitBoxes[k4] = new Frame();
                        action.hitBoxes[k4].srcX = dataInputStream.readShort();
                        action.hitBoxes[k4].srcY = dataInputStream.readShort();
                        action.hitBoxes[k4].width = dataInputStream.readShort();
                        action.hitBoxes[k4].height = dataInputStream.readShort();
                    }
                }

                if (dataInputStream.readBoolean()) {
                    int k5 = dataInputStream.readInt();
                    action.hurtBoxes = new Frame[k5];
                    for (int k6 = 0; k6 < k5; k6++) {
                        action.hurtBoxes[k6] = new Frame();
                        action.hurtBoxes[k6].srcX = dataInputStream.readShort();
                        action.hurtBoxes[k6].srcY = dataInputStream.readShort();
                        action.hurtBoxes[k6].width = dataInputStream.readShort();
                        action.hurtBoxes[k6].height = dataInputStream.readShort();
                    }
                }

                // Every piece ends with its bounds rectangle, read whether or not any boxes were
                // present.
                action.bounds.srcX = dataInputStream.readShort();
                action.bounds.srcY = dataInputStream.readShort();
                action.bounds.width = dataInputStream.readShort();
                action.bounds.height = dataInputStream.readShort();
            }

            animObj.mirrorWidth = dataInputStream.readByte() & 255;
            animObj.flags = dataInputStream.readByte() & 255;
            animObj.sequenceCount = dataInputStream.readShort();
            animObj.sequences = new Sequence[animObj.sequenceCount];
            for (int j9 = 0; j9 < animObj.sequenceCount; j9++) {
                short stepCount = (short) (dataInputStream.readByte() & 255);
                animObj.sequences[j9] = new Sequence(stepCount);
                Sequence frameSequence = animObj.sequences[j9];
                for (int k9 = 0; k9 < frameSequence.count; k9++) {
                    frameSequence.pieceIndices[k9] = dataInputStream
                            .readShort();
                    frameSequence.delays[k9] = dataInputStream.readShort();
                    frameSequence.events[k9] = dataInputStream.readShort();
                }
            }

            dataInputStream.close();
            inputStream.close();
            // The caller's array is stored by reference, so it is shared with whoever loaded it.
            animObj.images = images;
            return animObj;
        }
        // Reached when the first byte differs from images.length; loadFromBytes logs it and
        // returns null.
        throw new Exception("Action Image Num Error");
    }

    public void releaseImages() {
        this.images = null;
    }

    private void drawPiece(Graphics g2d, Action piece, int baseX, int baseY,
                           boolean mirror) {
        // A null piece draws nothing but still resets the clip. Parts whose image or frame index
        // is at or beyond the loaded counts are skipped.
        if (piece != null) {
            for (int i6 = 0; i6 < piece.count; i6++) {
                byte imgIndex = piece.imageIndices[i6];
                short frameIndex = piece.frameIndices[i6];
                if (imgIndex < this.imageCount
                        && frameIndex < this.frameCounts[imgIndex]) {
                    Frame frame = this.frames[imgIndex][frameIndex];
                    int offsetX = piece.offsetX[i6];
                    int transformMode = piece.transforms[i6];
                    if (mirror) {
                        // Mirroring reflects the part's horizontal span about baseX +
                        // mirrorWidth/2: with offset 10, width 20 and mirrorWidth 0 the part spans
                        // -30 to -10 instead of 10 to 30. The transform goes through
                        // Util.mirrorTransform; offsetY stays as stored.
                        offsetX = -piece.offsetX[i6] - frame.width + this.mirrorWidth;
                        transformMode = Util.mirrorTransform(piece.transforms[i6]);
                    }
                    // After releaseImages the geometry is still computed, but nothing is painted.
                    if (this.images != null) {
                        Util.drawImagePart(g2d, this.images[imgIndex],
                                frame.srcX, frame.srcY, frame.width,
                                frame.height, transformMode, baseX
                                        + offsetX,
                                baseY + piece.offsetY[i6]);
                    }
                }
            }
        }
        // Leaves the clip at the fixed 240 by 320 rectangle, whatever the drawing left set; the
        // public draw methods repeat the same reset.
        g2d.setClip(0, 0, 240, 320);
    }

    public void drawAction(Graphics g2d, int pieceIndex, int baseX, int baseY,
                           boolean mirror) {
        // pieceIndex must lie within pieces; unlike drawFrame's arguments, it is not clamped.
        drawPiece(g2d, this.pieces[pieceIndex], baseX, baseY, mirror);
        g2d.setClip(0, 0, 240, 320);
    }

    public void drawFrame(Graphics g2d, int sequence, int step, int baseX,
                          int baseY, boolean mirror) {
        // Out-of-range sequence and step are clamped rather than rejected: with three sequences,
        // sequence 5 draws sequence 2, and step -1 draws step 0.
        if (sequence < 0) {
            sequence = 0;
        } else if (sequence >= this.sequences.length) {
            sequence = this.sequences.length - 1;
        }
        if (step < 0) {
            step = 0;
        } else if (step >= this.sequences[sequence].pieceIndices.length) {
            step = this.sequences[sequence].pieceIndices.length - 1;
        }
        // Only the step's piece index is used here; its delay and event values play no part in
        // drawing.
        short pieceIndex = this.sequences[sequence].pieceIndices[step];
        drawPiece(g2d, this.pieces[pieceIndex], baseX, baseY, mirror);
        g2d.setClip(0, 0, 240, 320);
    }

}
