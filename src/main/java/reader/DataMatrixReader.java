/*
 * Decodes a Data Matrix symbol from a binary image and wraps the decoder output in an n_2 result.
 * With the PURE_BARCODE hint it treats the symbol as upright and axis-aligned and samples module
 * centres straight from the bit matrix. Otherwise it takes four detected points, orders them,
 * estimates the fourth corner, works out the grid size and warps the image onto that grid. Both
 * paths end in the same decoder call, and the result then gets byte segments, error correction
 * level, corrected error count and a symbology identifier.
 */
package reader;

import A2.e_2;

import java.util.ArrayList;
import java.util.EnumMap;

import q2.b_2;
import q2.c_2;
import q2.f_2;
import q2.j_2;
import q2.l_2;
import q2.n_2;
import q2.o_2;
import q2.p_2;

import w2.d_2;
import w2.g_2;

public final class DataMatrixReader implements l_2 {
    public static final p_2[] EMPTY_POINTS = new p_2[0];
    public final e_2 decoder = new e_2(0);

    @Override
    public final n_2 a(b_2 image, EnumMap hints) throws c_2, f_2, j_2 {
        d_2 decoderResult;
        p_2[] arrayOfPoints;
        if (hints != null && hints.containsKey(q2.d_2.PURE_BARCODE)) {
            // Pure barcode: sample the module grid directly from the bit matrix
            w2.b_2 bits = image.a();
            int[] topLeftOnBit = bits.e();
            int[] bottomRightOnBit = bits.c();
            if (topLeftOnBit == null || bottomRightOnBit == null) {
                throw j_2.a();
            }
            int width = bits.f;
            int x = topLeftOnBit[0];
            int y = topLeftOnBit[1];
            // Module size is the run of set bits starting at the top-left set bit along its row;
            // for example, a top-left bit at x = 10 whose run ends at x = 14 gives 4. A run that
            // reaches the image's right edge, or an image with no set bit, throws j_2.a().
            while (x < width && bits.b(x, y)) {
                x++;
            }
            if (x == width) {
                throw j_2.a();
            }
            int moduleSize = x - topLeftOnBit[0];
            if (moduleSize == 0) {
                throw j_2.a();
            }
            int top = topLeftOnBit[1];
            int bottom = bottomRightOnBit[1];
            int left = topLeftOnBit[0];
            // Grid size is the bounding box divided by the module size, rounded down: with left
            // 10, right 49 and module size 4, the width is (49 - 10 + 1) / 4 = 10.
            int matrixWidth = (bottomRightOnBit[0] - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw j_2.a();
            }
            // Sampling is offset by half a module so each read falls at a module's centre; with
            // module size 4 and left 10, columns are read at x = 12, 16, 20 and so on.
            int nudge = moduleSize / 2;
            int top2 = top + nudge;
            int left2 = left + nudge;
            w2.b_2 newBits = new w2.b_2(matrixWidth, matrixHeight);
            for (int iy = 0; iy < matrixHeight; iy++) {
                int iOffset = (iy * moduleSize) + top2;
                for (int ix = 0; ix < matrixWidth; ix++) {
                    if (bits.b((ix * moduleSize) + left2, iOffset)) {
                        newBits.h(ix, iy);
                    }
                }
            }
            decoderResult = this.decoder.c(newBits);
            arrayOfPoints = EMPTY_POINTS;
        } else {
            w2.b_2 bits2 = image.a();
            I1.c_2 detector = new I1.c_2(bits2, 2);
            p_2[] detected = ((x2.a_2) detector.g).b();
            p_2 pointA = detected[0];
            p_2 pointB = detected[1];
            p_2 pointC = detected[3];
            p_2 pointD = detected[2];
            int dA = detector.x(pointA, pointB);
            int dB = detector.x(pointB, pointC);
            int dC = detector.x(pointC, pointD);
            int dD = detector.x(pointD, pointA);
            // The strict comparisons rotate the four points so that the side with the smallest
            // detector.x value lies between slots 1 and 2; for example, if dC is smallest the
            // order becomes B, C, D, A, which puts C and D there. On a tie the earlier side is
            // kept.
            p_2[] cornerOrder = {pointD, pointA, pointB, pointC};
            if (dA > dB) {
                cornerOrder[0] = pointA;
                dA = dB;
                cornerOrder[1] = pointB;
                cornerOrder[2] = pointC;
                cornerOrder[3] = pointD;
            }
            if (dA > dC) {
                cornerOrder[0] = pointB;
                cornerOrder[1] = pointC;
                cornerOrder[2] = pointD;
                cornerOrder[3] = pointA;
                dA = dC;
            }
            if (dA > dD) {
                cornerOrder[0] = pointC;
                cornerOrder[1] = pointD;
                cornerOrder[2] = pointA;
                cornerOrder[3] = pointB;
            }
            p_2 pointA2 = cornerOrder[0];
            p_2 pointB2 = cornerOrder[1];
            p_2 pointC2 = cornerOrder[2];
            p_2 pointD2 = cornerOrder[3];
            // Choose the rotation by comparing transitions from the shifted points
            int shift = (detector.x(pointA2, pointD2) + 1) * 4;
            p_2 shiftedB = I1.c_2.s(pointB2, pointC2, shift);
            p_2 shiftedC = I1.c_2.s(pointC2, pointB2, shift);
            // The order is kept when the first value is strictly smaller; otherwise it is rotated
            // by one to B2, C2, D2, A2, and equal values also rotate.
            if (detector.x(shiftedB, pointA2) < detector.x(shiftedC, pointD2)) {
                cornerOrder[0] = pointA2;
                cornerOrder[1] = pointB2;
                cornerOrder[2] = pointC2;
                cornerOrder[3] = pointD2;
            } else {
                cornerOrder[0] = pointB2;
                cornerOrder[1] = pointC2;
                cornerOrder[2] = pointD2;
                cornerOrder[3] = pointA2;
            }
            p_2 cornerA = cornerOrder[0];
            p_2 cornerB = cornerOrder[1];
            p_2 cornerC = cornerOrder[2];
            p_2 cornerD = cornerOrder[3];
            int transitionsBA = detector.x(cornerA, cornerD);
            p_2 topLeft = I1.c_2.s(cornerA, cornerB, (detector.x(cornerB, cornerD) + 1) * 4);
            p_2 bottomLeft = I1.c_2.s(cornerC, cornerB, (transitionsBA + 1) * 4);
            int transitionsTop = detector.x(topLeft, cornerD);
            int transitionsBottom = detector.x(bottomLeft, cornerD);
            // Two candidates for the missing corner are made by stepping from cornerD by a
            // fraction of side C-B or side A-B, the fraction being one over the detector.x count
            // plus one; for example, a 60-pixel offset with a count of 11 gives a 5-pixel step.
            float x1 = (cornerC.a - cornerB.a) / (transitionsTop + 1);
            float y1 = (cornerC.b - cornerB.b) / (transitionsTop + 1);
            p_2 topRight = new p_2(cornerD.a + x1, cornerD.b + y1);
            float x2 = (cornerA.a - cornerB.a) / (transitionsBottom + 1);
            float y2 = (cornerA.b - cornerB.b) / (transitionsBottom + 1);
            p_2 br = new p_2(cornerD.a + x2, cornerD.b + y2);
            // A candidate is used only when detector.m accepts it. If just one passes it is used,
            // and if neither passes the corner is null and j_2.a() is thrown. If both pass,
            // topRight wins only when its summed counts are strictly greater, as with 30 against
            // 28, and a tie picks br.
            if (!detector.m(topRight)) {
                if (detector.m(br)) {
                    topRight = br;
                } else {
                    topRight = null;
                }
            } else if (detector.m(br)) {
                topRight = (detector.x(topLeft, topRight) + detector.x(bottomLeft, topRight)) > (detector.x(topLeft, br) + detector.x(bottomLeft, br)) ? topRight : br;
            }
            cornerOrder[3] = topRight;
            if (topRight == null) {
                throw j_2.a();
            }
            p_2 pointA3 = cornerOrder[0];
            p_2 pointB3 = cornerOrder[1];
            p_2 pointC3 = cornerOrder[2];
            p_2 pointD3 = cornerOrder[3];
            int dimensionTop = detector.x(pointA3, pointD3) + 1;
            int dimensionRight = detector.x(pointC3, pointD3) + 1;
            p_2 topLeft2 = I1.c_2.s(pointA3, pointB3, dimensionRight * 4);
            p_2 bottomLeft2 = I1.c_2.s(pointC3, pointB3, dimensionTop * 4);
            int transitionsTop2 = detector.x(topLeft2, pointD3);
            int transitionsBottom2 = detector.x(bottomLeft2, pointD3);
            int dimensionTop2 = transitionsTop2 + 1;
            int dimensionRight2 = transitionsBottom2 + 1;
            // Each dimension is made even by adding 1 to an odd value, so 13 becomes 14.
            if ((dimensionTop2 & 1) == 1) {
                dimensionTop2 += 1;
            }
            if ((dimensionRight2 & 1) == 1) {
                dimensionRight2 += 1;
            }
            float centerX = (pointA3.a + pointB3.a + pointC3.a + pointD3.a) / 4.0f;
            float centerY = (pointA3.b + pointB3.b + pointC3.b + pointD3.b) / 4.0f;
            p_2 adjustedA = I1.c_2.p(pointA3, centerX, centerY);
            p_2 adjustedB = I1.c_2.p(pointB3, centerX, centerY);
            p_2 adjustedC = I1.c_2.p(pointC3, centerX, centerY);
            p_2 adjustedD = I1.c_2.p(pointD3, centerX, centerY);
            p_2 aligned1 = I1.c_2.s(adjustedA, adjustedB, dimensionRight2 * 4);
            p_2 aligned2 = I1.c_2.s(aligned1, adjustedD, dimensionTop2 * 4);
            p_2 aligned3 = I1.c_2.s(I1.c_2.s(adjustedB, adjustedA, dimensionRight2 * 4), adjustedC, dimensionTop2 * 4);
            p_2 aligned4 = I1.c_2.s(I1.c_2.s(adjustedC, adjustedD, dimensionRight2 * 4), adjustedB, dimensionTop2 * 4);
            p_2[] finalPoints = {aligned2, aligned3, aligned4, I1.c_2.s(I1.c_2.s(adjustedD, adjustedC, dimensionRight2 * 4), adjustedA, dimensionTop2 * 4)};
            p_2 finalA = finalPoints[0];
            p_2 finalB = finalPoints[1];
            p_2 finalC = finalPoints[2];
            p_2 finalD = finalPoints[3];
            int alignTop1 = detector.x(finalA, finalD) + 1;
            int alignTop2 = detector.x(finalC, finalD) + 1;
            if ((alignTop1 & 1) == 1) {
                alignTop1++;
            }
            if ((alignTop2 & 1) == 1) {
                alignTop2++;
            }
            // Dimensions within a ratio of 1.5 of each other are treated as square, and both are
            // set to the larger one: 14 and 18 pass (56 < 108 and 72 < 84) and become 18 and 18,
            // while 10 and 16 fail because 64 is not below 60, so they stay rectangular.
            if (alignTop1 * 4 < alignTop2 * 6 && alignTop2 * 4 < alignTop1 * 6) {
                alignTop1 = Math.max(alignTop1, alignTop2);
                alignTop2 = alignTop1;
            }
            // Cell centres from (0.5, 0.5) to (alignTop1 - 0.5, alignTop2 - 0.5) are mapped onto
            // finalA, finalD, finalC and finalB in that order, and the image is sampled into an
            // alignTop1 by alignTop2 matrix for the decoder.
            w2.b_2 warpedBits = L4.l_2.L(bits2, alignTop1, alignTop2, g_2.a(0.5f, 0.5f, alignTop1 - 0.5f, 0.5f, alignTop1 - 0.5f, alignTop2 - 0.5f, 0.5f, alignTop2 - 0.5f, finalA.a, finalA.b, finalD.a, finalD.b, finalC.a, finalC.b, finalB.a, finalB.b));
            arrayOfPoints = new p_2[]{finalA, finalB, finalC, finalD};
            decoderResult = this.decoder.c(warpedBits);
        }
        n_2 result = new n_2(decoderResult.b, decoderResult.a, arrayOfPoints, q2.a_2.DATA_MATRIX);
        ArrayList byteSegments = decoderResult.c;
        // Byte segments and error correction level are attached only when non-null; the corrected
        // error count is always attached.
        if (byteSegments != null) {
            result.b(o_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.d;
        if (ecLevel != null) {
            result.b(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        result.b(o_2.ERRORS_CORRECTED, decoderResult.e);
        // The identifier is "]d" followed by decoderResult.j, so a j of 2 gives "]d2".
        result.b(o_2.SYMBOLOGY_IDENTIFIER, "]d" + decoderResult.j);
        return result;
    }

    @Override
    public final void b() {
    }
}
