/*
 * Builds vector icons as Arc Drawables from polylines, arcs and filled outlines on a 24-unit grid,
 * and draws them with antialiased edges at any size. Each public icon is built once at class load:
 * icon() and WindowIconDrawable turn point lists into IconShape objects, which store a
 * counter-clockwise contour and a miter vector for each vertex. On each draw, a shape scales that
 * contour and offsets it by distances in screen units. It then fills the solid part with triangles
 * or quads and adds rings that fade from the current Draw color to a transparent copy of it. Open
 * paths are widened into closed filled outlines, and closed paths are stroked along their contour.
 */
package com.github.renvevik.arctools.ui;

import arc.graphics.Color;
import arc.graphics.g2d.Draw;
import arc.graphics.g2d.Fill;
import arc.math.EarClippingTriangulator;
import arc.math.Mathf;
import arc.math.geom.Geometry;
import arc.scene.style.BaseDrawable;
import arc.scene.style.Drawable;
import arc.struct.Seq;

public final class Icons {

    /**
     * Picks which geometry the WindowIconDrawable constructor adds; each constant's name also
     * becomes the drawable's name.
     */
    private enum WindowIcon {
        pin,
        minimize,
        maximize,
        restore,
        close,
    }

    /**
     * Window button icons use their own geometry, stroke width and 22-unit minimum size instead of
     * going through icon().
     */
    public static final Drawable pin = new WindowIconDrawable(WindowIcon.pin);
    public static final Drawable minimize = new WindowIconDrawable(WindowIcon.minimize);
    public static final Drawable maximize = new WindowIconDrawable(WindowIcon.maximize);
    public static final Drawable restore = new WindowIconDrawable(WindowIcon.restore);
    public static final Drawable close = new WindowIconDrawable(WindowIcon.close);
    /**
     * Point lists are x, y pairs on a 24 by 24 grid with y growing upward (the up chevron's apex
     * is at y 16); a list whose last pair repeats its first is stroked as a closed loop, and any
     * other as an open stroke.
     */
    public static final Drawable windows = icon("windows",
            path(3f, 3f, 16f, 3f, 16f, 16f, 3f, 16f, 3f, 3f),
            path(8f, 16f, 8f, 21f, 21f, 21f, 21f, 8f, 16f, 8f));
    /**
     * The gear outline plus a full circle of radius 3 for the hub.
     */
    public static final Drawable settings = icon("settings", gear(), arc(12f, 12f, 3f, 0f, 360f));
    public static final Drawable move = icon("move",
            path(12f, 3f, 12f, 21f), path(3f, 12f, 21f, 12f), path(8f, 17f, 12f, 21f, 16f, 17f), path(8f, 7f, 12f, 3f, 16f, 7f),
            path(7f, 8f, 3f, 12f, 7f, 16f), path(17f, 8f, 21f, 12f, 17f, 16f));
    public static final Drawable run = icon("run", new float[][]{path(6f, 3f, 21f, 12f, 6f, 21f, 6f, 3f)});
    public static final Drawable up = icon("up", new float[][]{path(5f, 9f, 12f, 16f, 19f, 9f)});
    public static final Drawable left = icon("left", new float[][]{path(15f, 5f, 8f, 12f, 15f, 19f)});
    public static final Drawable right = icon("right", new float[][]{path(9f, 5f, 16f, 12f, 9f, 19f)});
    public static final Drawable down = icon("down", new float[][]{path(5f, 15f, 12f, 8f, 19f, 15f)});
    public static final Drawable copy = icon("copy",
            path(8f, 3f, 20f, 3f, 20f, 16f, 8f, 16f, 8f, 3f), path(4f, 8f, 4f, 21f, 16f, 21f));
    public static final Drawable paste = icon("paste",
            path(8f, 19f, 4f, 19f, 4f, 3f, 20f, 3f, 20f, 19f, 16f, 19f),
            path(8f, 17f, 8f, 21f, 16f, 21f, 16f, 17f, 8f, 17f),
            path(8f, 12f, 16f, 12f), path(8f, 8f, 16f, 8f));
    public static final Drawable watch = icon("watch", path(2f, 12f, 6f, 17f, 12f, 20f, 18f, 17f, 22f, 12f, 18f, 7f, 12f, 4f, 6f, 7f, 2f, 12f),
            arc(12f, 12f, 3f, 0f, 360f));
    public static final Drawable star = icon("star", new float[][]{star()});
    public static final Drawable loop = icon("loop", path(3f, 13f, 3f, 18f, 20f, 18f, 16f, 22f), path(20f, 18f, 16f, 14f),
            path(21f, 11f, 21f, 6f, 4f, 6f, 8f, 2f), path(4f, 6f, 8f, 10f));
    public static final Drawable strict = icon("strict", path(5f, 3f, 19f, 3f, 19f, 14f, 5f, 14f, 5f, 3f), arc(12f, 16f, 5f, 0f, 180f),
            path(7f, 14f, 7f, 16f), path(17f, 14f, 17f, 16f), path(12f, 7f, 12f, 10f));
    public static final Drawable highlight = icon("highlight",
            path(6f, 9f, 15f, 20f, 20f, 16f, 11f, 5f, 6f, 9f), path(6f, 9f, 3f, 4f, 8f, 5f), path(3f, 2f, 17f, 2f));
    public static final Drawable details = icon("details",
            arc(12f, 12f, 9f, 0f, 360f), path(12f, 6f, 12f, 12f, 10f, 12f), path(10f, 6f, 14f, 6f), path(12f, 16f, 12f, 17f));
    public static final Drawable history = icon("history",
            arc(12f, 12f, 8f, 180f, 330f), path(5f, 21f, 5f, 16f, 10f, 16f), path(12f, 17f, 12f, 12f, 16f, 9f));
    public static final Drawable bookmarks = icon("bookmarks",
            path(6f, 3f, 6f, 21f, 18f, 21f, 18f, 3f, 12f, 8f, 6f, 3f), path(9f, 16f, 15f, 16f));
    public static final Drawable timeout = icon("timeout",
            arc(12f, 10f, 8f, 0f, 360f), path(9f, 22f, 15f, 22f), path(12f, 22f, 12f, 18f), path(18f, 17f, 20f, 19f), path(12f, 10f, 12f, 15f));
    public static final Drawable background = icon("background",
            path(2f, 17f, 6f, 19f, 10f, 17f, 14f, 19f, 18f, 17f, 22f, 19f),
            path(2f, 11f, 6f, 13f, 10f, 11f, 14f, 13f, 18f, 11f, 22f, 13f),
            path(2f, 5f, 6f, 7f, 10f, 5f, 14f, 7f, 18f, 5f, 22f, 7f)
    );
    public static final Drawable delete = icon("delete",
            path(3f, 18f, 21f, 18f), path(9f, 18f, 9f, 21f, 15f, 21f, 15f, 18f),
            path(5f, 18f, 6f, 3f, 18f, 3f, 19f, 18f), path(10f, 7f, 10f, 14f), path(14f, 7f, 14f, 14f));
    public static final Drawable pause = icon("pause",
            path(5f, 3f, 9f, 3f, 9f, 21f, 5f, 21f, 5f, 3f), path(15f, 3f, 19f, 3f, 19f, 21f, 15f, 21f, 15f, 3f));
    public static final Drawable refresh = icon("refresh", arc(12f, 12f, 8f, 45f, 290f), path(13f, 18f, 18f, 18f, 18f, 23f));
    public static final Drawable filter = icon("filter", new float[][]{path(3f, 20f, 21f, 20f, 15f, 12f, 15f, 5f, 9f, 2f, 9f, 12f, 3f, 20f)});
    public static final Drawable image = icon("image",
            path(2f, 3f, 22f, 3f, 22f, 21f, 2f, 21f, 2f, 3f), path(2f, 5f, 8f, 12f, 13f, 7f, 17f, 11f, 22f, 6f),
            arc(16f, 16f, 2f, 0f, 360f));
    public static final Drawable cancel = icon("cancel", path(5f, 5f, 19f, 19f), path(5f, 19f, 19f, 5f));
    public static final Drawable ok = icon("ok", new float[][]{path(3f, 12f, 9f, 6f, 21f, 19f)});
    public static final Drawable execute = icon("execute", path(3f, 3f, 9f, 3f, 9f, 21f, 3f, 21f), path(13f, 5f, 20f, 12f, 13f, 19f));
    public static final Drawable code = icon("code",
            path(7f, 5f, 1f, 12f, 7f, 19f), path(17f, 5f, 23f, 12f, 17f, 19f), path(10f, 3f, 14f, 21f));
    public static final Drawable terminal = icon("terminal",
            path(2f, 3f, 22f, 3f, 22f, 21f, 2f, 21f, 2f, 3f), path(5f, 8f, 10f, 12f, 5f, 16f), path(13f, 8f, 18f, 8f));
    public static final Drawable chart = icon("chart",
            path(2f, 22f, 2f, 2f, 22f, 2f), path(6f, 5f, 6f, 11f, 9f, 11f, 9f, 5f, 6f, 5f),
            path(12f, 5f, 12f, 20f, 15f, 20f, 15f, 5f, 12f, 5f), path(18f, 5f, 18f, 15f, 21f, 15f, 21f, 5f, 18f, 5f));
    public static final Drawable box = icon("box",
            path(3f, 7f, 12f, 2f, 21f, 7f, 21f, 17f, 12f, 22f, 3f, 17f, 3f, 7f),
            path(3f, 17f, 12f, 12f, 21f, 17f), path(12f, 12f, 12f, 2f), path(8f, 20f, 17f, 15f));
    public static final Drawable zoom = icon("zoom", arc(10f, 14f, 7f, 0f, 360f), path(15f, 9f, 22f, 2f));
    public static final Drawable edit = icon("edit",
            path(3f, 3f, 5f, 10f, 17f, 22f, 22f, 17f, 10f, 5f, 3f, 3f), path(14f, 19f, 19f, 14f), path(5f, 10f, 10f, 5f));
    public static final Drawable eraser = icon("eraser",
            path(3f, 9f, 15f, 21f, 22f, 14f, 10f, 2f, 3f, 9f), path(9f, 15f, 16f, 8f), path(10f, 2f, 22f, 2f));
    public static final Drawable crafting = icon("crafting",
            path(3f, 19f, 16f, 6f, 19f, 3f, 22f, 6f, 19f, 9f, 6f, 22f, 3f, 19f),
            path(3f, 3f, 15f, 15f), path(12f, 18f, 17f, 23f, 22f, 18f, 17f, 13f, 12f, 18f));
    public static final Drawable bounds = icon("bounds",
            path(2f, 16f, 2f, 22f, 8f, 22f), path(16f, 22f, 22f, 22f, 22f, 16f),
            path(22f, 8f, 22f, 2f, 16f, 2f), path(8f, 2f, 2f, 2f, 2f, 8f),
            path(6f, 6f, 18f, 6f, 18f, 18f, 6f, 18f, 6f, 6f));
    public static final Drawable stop = icon("stop", new float[][]{path(4f, 4f, 20f, 4f, 20f, 20f, 4f, 20f, 4f, 4f)});
    public static final Drawable download = icon("download",
            path(12f, 22f, 12f, 8f), path(6f, 14f, 12f, 8f, 18f, 14f), path(3f, 8f, 3f, 2f, 21f, 2f, 21f, 8f));
    public static final Drawable upload = icon("upload",
            path(12f, 8f, 12f, 22f), path(6f, 16f, 12f, 22f, 18f, 16f), path(3f, 8f, 3f, 2f, 21f, 2f, 21f, 8f));

    private Icons() {}

    /**
     * Returns the varargs array itself, so a point list can be written inline as one argument.
     */
    private static float[] path(float... points) {
        return points;
    }

    private static float[] arc(float x, float y, float radius, float start, float sweep) {
        // Uses one segment per started 10 degrees of sweep, and at least one: a full circle gets
        // 36 segments and 37 points, and the 290 degree refresh arc gets 29 segments and 30
        // points.
        int segments = Math.max(1, (int)Math.ceil(Math.abs(sweep) / 10f));
        float[] out = new float[(segments + 1) * 2];
        for (int i = 0; i <= segments; i++) {
            float angle = start + sweep * i / segments;
            out[i * 2] = x + Mathf.cosDeg(angle) * radius;
            out[i * 2 + 1] = y + Mathf.sinDeg(angle) * radius;
        }
        // full circles end exactly on their first point so they are treated as closed
        if (Math.abs(sweep) == 360f) {
            // start + 360 need not give bit-identical sine and cosine values to start, and
            // IconShape.path compares points with ==, so without this copy a circle could be
            // widened as an open stroke with a seam.
            out[out.length - 2] = out[0];
            out[out.length - 1] = out[1];
        }
        return out;
    }

    private static float[] star() {
        // Ten points every 36 degrees from straight up, alternating between radius 10 and radius
        // 4.5, make a five-pointed star; the eleventh pair repeats the first so that path() treats
        // it as closed.
        float[] out = new float[22];
        for (int i = 0; i < 10; i++) {
            float radius = i % 2 == 0 ? 10f : 4.5f;
            out[i * 2] = 12f + Mathf.cosDeg(90f + i * 36f) * radius;
            out[i * 2 + 1] = 12f + Mathf.sinDeg(90f + i * 36f) * radius;
        }
        out[20] = out[0];
        out[21] = out[1];
        return out;
    }

    private static float[] gear() {
        // 32 points at 11.25 degree steps make one full turn; i % 4 puts points 0 and 1 of each
        // group at radius 9.5 and points 2 and 3 at 7, giving eight flat-topped teeth, and the
        // 33rd pair closes the loop.
        float[] out = new float[66];
        for (int i = 0; i < 32; i++) {
            float radius = i % 4 < 2 ? 9.5f : 7f;
            out[i * 2] = 12f + Mathf.cosDeg(i * 11.25f) * radius;
            out[i * 2 + 1] = 12f + Mathf.sinDeg(i * 11.25f) * radius;
        }
        out[64] = out[0];
        out[65] = out[1];
        return out;
    }

    /**
     * Every path of a list icon gets the same 1.8-unit stroke; the shapes are built once here and
     * captured by the anonymous drawable.
     */
    private static Drawable icon(String name, float[]... paths) {
        IconShape[] shapes = new IconShape[paths.length];
        for (int i = 0; i < paths.length; i++) {
            shapes[i] = IconShape.path(1.8f, paths[i]);
        }
        BaseDrawable drawable = new BaseDrawable() {
            @Override
            public void draw(float x, float y, float width, float height) {
                // Fits the largest centered square into the box: for 48 by 30 the icon is 30 wide
                // at scale 1.25, with left at x + 9 and bottom at y. A zero or negative box draws
                // nothing.
                float size = Math.min(width, height);
                if (size <= 0f) return;
                float scale = size / 24f;
                float left = x + (width - size) / 2f;
                float bottom = y + (height - size) / 2f;
                for (IconShape shape : shapes) {
                    shape.draw(left, bottom, scale);
                }
            }
        };
        drawable.setName(name);
        drawable.setMinWidth(24f);
        drawable.setMinHeight(24f);
        return drawable;
    }

    /**
     * Holds one window button's shapes, built in a 24-unit space with a stroke of 24 * 0.085 =
     * 2.04 units.
     */
    private static final class WindowIconDrawable extends BaseDrawable {
        private final Seq<IconShape> shapes = new Seq<>();

        WindowIconDrawable(WindowIcon icon) {
            setName(icon.name());
            setMinWidth(22f);
            setMinHeight(22f);
            float size = 24f;
            float stroke = size * 0.085f;
            switch (icon) {
                // The pin is one filled polygon: stroke 0 selects triangle fill, and its fringe
                // limit is 1 unit.
                case pin -> shapes.add(new IconShape(0f, 1f, 11f, 19f, 13f, 21f, 21f, 13f, 19f, 11f, 17f, 13f, 13f, 9f, 13f, 5f, 10f, 8f, 3f, 3f, 8f, 10f, 5f, 13f, 9f, 13f, 13f, 17f));
                // A horizontal open stroke from x 5.28 to 18.72 at y 7.2, low in the box.
                case minimize -> shapes.add(IconShape.path(stroke, path(size * 0.22f, size * 0.30f, size * 0.78f, size * 0.30f)));
                case maximize -> outline(size * 0.22f, size * 0.22f, size * 0.56f, size * 0.56f, stroke);
                case restore -> {
                    // The back square draws only its top and right edges, from (9.18, 15.84) to
                    // (15.84, 9.18). Those ends lie on the front square, which spans 4.32 to
                    // 15.84, so the two outlines meet without the back one crossing the front.
                    float backX = size * 0.34f, backY = size * 0.34f, side = size * 0.48f, offset = size * 0.16f, half = stroke / 2f;
                    shapes.add(IconShape.path(stroke, path(backX + half, backY + side - offset, backX + half, backY + side - half,
                            backX + side - half, backY + side - half, backX + side - half, backY + half, backX + side - offset, backY + half)));
                    outline(backX - offset, backY - offset, side, side, stroke);
                }
                case close -> {
                    // half is about 6.11, so each diagonal spans 2 * half * sqrt2 = 0.72 * 24 =
                    // 17.28 units, centered on 12, 12.
                    float half = size * 0.72f / (2f * Mathf.sqrt2);
                    shapes.add(IconShape.path(stroke, path(12f - half, 12f - half, 12f + half, 12f + half)));
                    shapes.add(IconShape.path(stroke, path(12f - half, 12f + half, 12f + half, 12f - half)));
                }
            }
        }

        /**
         * Insets the rectangle by half the stroke so the stroke's outer edge lies on the given
         * bounds; repeating the first point makes path() treat it as closed.
         */
        private void outline(float x, float y, float width, float height, float stroke) {
            float half = stroke / 2f;
            shapes.add(IconShape.path(stroke, path(x + half, y + half, x + width - half, y + half,
                    x + width - half, y + height - half, x + half, y + height - half, x + half, y + half)));
        }

        @Override
        public void draw(float x, float y, float width, float height) {
            float size = Math.min(width, height);
            if (size <= 0f) return;
            float left = x + (width - size) / 2f;
            float bottom = y + (height - size) / 2f;
            for (IconShape shape : shapes) {
                shape.draw(left, bottom, size / 24f);
            }
        }
    }

    /**
     * Either a filled polygon (stroke 0) or a closed loop stroked at a given width. contour is in
     * icon units; inner, outer and the fade arrays are screen-space buffers that every draw call
     * overwrites, and maxFringe caps the antialiasing fringe in icon units.
     */
    private static final class IconShape {
        private final float stroke, maxFringe;
        private final float[] contour, miters, inner, outer, innerFade, outerFade;
        private final short[] triangles;

        IconShape(float stroke, float maxFringe, float... contour) {
            this.stroke = stroke;
            this.maxFringe = maxFringe;
            this.contour = contour;
            // Reorders the contour to counter-clockwise in place, so the edge normals below point
            // outward and a positive offset grows the shape; this runs before triangulation so the
            // triangle indices match the stored order.
            Geometry.ensureCCW(contour);
            // a stroke of 0 means the contour is filled instead of outlined
            triangles = stroke == 0 ? new EarClippingTriangulator().computeTriangles(contour).toArray() : null;
            miters = new float[contour.length];
            inner = new float[contour.length];
            outer = new float[contour.length];
            innerFade = stroke == 0 ? null : new float[contour.length];
            outerFade = stroke == 0 ? null : new float[contour.length];
            for (int i = 0; i < contour.length; i += 2) {
                // previous and next wrap around, treating the contour as a closed loop.
                int previous = (i + contour.length - 2) % contour.length, next = (i + 2) % contour.length;
                float dx1 = contour[i] - contour[previous], dy1 = contour[i + 1] - contour[previous + 1];
                float dx2 = contour[next] - contour[i], dy2 = contour[next + 1] - contour[i + 1];
                float length1 = Mathf.len(dx1, dy1), length2 = Mathf.len(dx2, dy2);
                // Unit normals (dy, -dx) lie to the right of each edge, which is outward on a
                // counter-clockwise loop; consecutive points must differ, or the edge length is
                // zero.
                float nx1 = dy1 / length1, ny1 = -dx1 / length1;
                float nx2 = dy2 / length2, ny2 = -dx2 / length2;
                // Dividing n1 + n2 by 1 + n1·n2 gives the miter that moves both adjacent edges by
                // exactly one unit: on a straight run it equals the normal, and at a right angle
                // the dot product is 0, so the miter is n1 + n2 with length sqrt2, about 1.414.
                float factor = 1f / (1f + nx1 * nx2 + ny1 * ny2);
                miters[i] = (nx1 + nx2) * factor;
                miters[i + 1] = (ny1 + ny2) * factor;
            }
        }

        private static IconShape path(float stroke, float[] points) {
            int length = points.length;
            // A path counts as closed only when its last pair exactly equals its first.
            boolean closed = points[0] == points[length - 2] && points[1] == points[length - 1];
            // closed paths are stroked along their contour; open paths are widened into a filled outline
            if (closed) {
                // Drops the repeated end point so each vertex appears once; the stroke is centered
                // on the loop, and the fringe limit is half the stroke.
                float[] contour = new float[length - 2];
                System.arraycopy(points, 0, contour, 0, contour.length);
                return new IconShape(stroke, stroke / 2f, contour);
            }
            // The outline has twice as many points. The +miter side runs forward through the first
            // half, and the -miter side is written backward into the second half, so together they
            // form one loop. For 5,5 to 19,19 at stroke 1.8, the corners are about (5.64, 4.36),
            // (19.64, 18.36), (18.36, 19.64) and (4.36, 5.64).
            float[] contour = new float[length * 2];
            for (int i = 0; i < length; i += 2) {
                int previous = Math.max(0, i - 2), next = Math.min(length - 2, i + 2);
                float dx1 = points[i] - points[previous], dy1 = points[i + 1] - points[previous + 1];
                float dx2 = points[next] - points[i], dy2 = points[next + 1] - points[i + 1];
                // An end point has only one edge, so that edge stands in for the missing one; the
                // miter then reduces to the normal times half the stroke, which gives square ends
                // flush with the end points.
                if (i == 0) {
                    dx1 = dx2;
                    dy1 = dy2;
                }
                if (i == length - 2) {
                    dx2 = dx1;
                    dy2 = dy1;
                }
                float length1 = Mathf.len(dx1, dy1), length2 = Mathf.len(dx2, dy2);
                float nx1 = dy1 / length1, ny1 = -dx1 / length1;
                float nx2 = dy2 / length2, ny2 = -dx2 / length2;
                // Uses the constructor's miter formula scaled by half the stroke, so each side
                // lies stroke / 2 from the center line.
                float factor = stroke / (2f * (1f + nx1 * nx2 + ny1 * ny2));
                float mx = (nx1 + nx2) * factor, my = (ny1 + ny2) * factor;
                contour[i] = points[i] + mx;
                contour[i + 1] = points[i + 1] + my;
                int opposite = contour.length - i - 2;
                contour[opposite] = points[i] - mx;
                contour[opposite + 1] = points[i + 1] - my;
            }
            // The widened outline is filled, and its fringe limit still comes from the original
            // stroke.
            return new IconShape(0f, stroke / 2f, contour);
        }

        /**
         * Draws a band of quads between two loops with equal vertex counts, giving inner vertices
         * color and outer ones edge, and wraps the last vertex back to the first; differing colors
         * blend into a gradient across the band.
         */
        private static void ring(float[] inner, float[] outer, float color, float edge) {
            for (int i = 0; i < inner.length; i += 2) {
                int next = (i + 2) % inner.length;
                Fill.quad(inner[i], inner[i + 1], color, outer[i], outer[i + 1], edge, outer[next], outer[next + 1], edge, inner[next], inner[next + 1], color);
            }
        }

        void draw(float x, float y, float scale) {
            // The fringe is in screen units and at most half a pixel. The 0.95 keeps it below
            // maxFringe * scale, which for strokes equals half the drawn width, so inner and outer
            // never cross. At 24 pixels a 1.8 stroke gives fringe 0.5 and half 0.9; at 12 pixels
            // it gives fringe 0.4275 and half 0.45.
            float fringe = Math.min(0.5f, maxFringe * scale * 0.95f), half = stroke * scale / 2f;
            // Distances are not multiplied by scale, so they stay in screen units at every size.
            // For a fill, inner and outer lie one fringe on each side of the true edge; for a
            // stroke, they bound the fully opaque core.
            offset(inner, x, y, scale, stroke == 0 ? -fringe : -half + fringe);
            offset(outer, x, y, scale, stroke == 0 ? fringe : half - fringe);
            // edges fade to a fully transparent copy of the current color for antialiasing
            float color = Draw.getColorPacked(), clear = Color.intToFloatColor(Color.floatToIntColor(color) & 0xffffff);
            if (stroke == 0) {
                // The triangulation was computed on the contour, and inner keeps its vertex order,
                // so the indices address the shrunk copy; Fill.tri uses the current Draw color.
                for (int i = 0; i < triangles.length; i += 3) {
                    int a = triangles[i] * 2, b = triangles[i + 1] * 2, c = triangles[i + 2] * 2;
                    Fill.tri(inner[a], inner[a + 1], inner[b], inner[b + 1], inner[c], inner[c + 1]);
                }
                // The fill ends in a fade from opaque one fringe inside the edge to clear one
                // fringe outside it.
                ring(inner, outer, color, clear);
            } else {
                // Each fade runs from the core to one fringe past a stroke edge, so each soft edge
                // is two fringes wide and centered on plus or minus half.
                offset(innerFade, x, y, scale, -half - fringe);
                offset(outerFade, x, y, scale, half + fringe);
                ring(inner, outer, color, color);
                ring(inner, innerFade, color, clear);
                ring(outer, outerFade, color, clear);
            }
        }

        /**
         * Maps each contour vertex to screen space as origin plus scaled position, then moves it
         * along its miter by distance without scaling; negative distances move it inward.
         */
        private void offset(float[] out, float x, float y, float scale, float distance) {
            for (int i = 0; i < contour.length; i += 2) {
                out[i] = x + contour[i] * scale + miters[i] * distance;
                out[i + 1] = y + contour[i + 1] * scale + miters[i + 1] * distance;
            }
        }
    }
}
