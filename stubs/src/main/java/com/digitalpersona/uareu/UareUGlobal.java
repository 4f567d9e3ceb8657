package com.digitalpersona.uareu;

/**
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK (a device SDK, not served by any registry): the
 * entry to the matching engine. A template (Fmd) is the 16x32 grid of block means of the first view;
 * Compare gives the dissimilarity of two grids, (1 - their correlation) x PROBABILITY_ONE, 0 for the same
 * picture.
 */
public class UareUGlobal {
    private static final int GRID_X = 16;
    private static final int GRID_Y = 32;

    private static class Grid implements Fmd {
        final double[] means = new double[GRID_X * GRID_Y];
    }

    public static Engine GetEngine() throws UareUException {
        return new Engine() {
            // format is ignored here; the SDK builds the template in the format asked for.
            public Fmd CreateFmd(Fid fid, Fmd.Format format) throws UareUException {
                Fid.Fiv view = fid.getViews()[0];
                int w = view.getWidth(), h = view.getHeight(), bw = w / GRID_X, bh = h / GRID_Y;
                byte[] image = view.getImageData();
                if (bw == 0 || bh == 0 || image.length < w * h) {
                    throw new UareUException("image too small");
                }
                Grid grid = new Grid();
                for (int y = 0; y < bh * GRID_Y; y++) {
                    for (int x = 0; x < bw * GRID_X; x++) {
                        grid.means[y / bh * GRID_X + x / bw] += (image[y * w + x] & 0xff) / (double) (bw * bh);
                    }
                }
                return grid;
            }

            public int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) {
                double[] a = ((Grid) fmd1).means, b = ((Grid) fmd2).means;
                double ma = 0, mb = 0, ab = 0, aa = 0, bb = 0;
                for (int i = 0; i < a.length; i++) {
                    ma += a[i] / a.length;
                    mb += b[i] / b.length;
                }
                for (int i = 0; i < a.length; i++) {
                    ab += (a[i] - ma) * (b[i] - mb);
                    aa += (a[i] - ma) * (a[i] - ma);
                    bb += (b[i] - mb) * (b[i] - mb);
                }
                double correlation = aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
                return (int) ((1 - Math.max(0, Math.min(1, correlation))) * PROBABILITY_ONE);
            }
        };
    }
}
