/*
 * Finds which of four reference points of a width by height image lies nearest a given point, and
 * returns that point's index and distance in an Info. getClosestCorner compares the image corners,
 * and getClosestCenter compares the midpoints of the edges. When distances are equal the lower
 * index wins, because each test uses <=.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;

// содержит общий функционал для работы с углами контура
public class ContourUtils {
    public static Info getClosestCorner(Vector2d point, int width, int height){
        final float min_from_top_left_corner = point.distance(0, 0);
        final float min_from_top_right_corner = point.distance(width, 0);
        final float min_from_bottom_right_corner = point.distance(width, height);
        final float min_from_bottom_left_corner = point.distance(0, height);
        // Ids are 0 for (0,0), 1 for (width,0), 2 for (width,height) and 3 for (0,height). For
        // example, point (10,20) in a 100x200 image is about 22.4 from (0,0), so it gets id 0.
        if (min_from_top_left_corner <= min_from_top_right_corner && min_from_top_left_corner <= min_from_bottom_right_corner && min_from_top_left_corner <= min_from_bottom_left_corner)
            return new Info(0, min_from_top_left_corner);
        if (min_from_top_right_corner <= min_from_top_left_corner && min_from_top_right_corner <= min_from_bottom_right_corner && min_from_top_right_corner <= min_from_bottom_left_corner)
            return new Info(1, min_from_top_right_corner);
        if (min_from_bottom_right_corner <= min_from_top_left_corner && min_from_bottom_right_corner <= min_from_top_right_corner && min_from_bottom_right_corner <= min_from_bottom_left_corner)
            return new Info(2, min_from_bottom_right_corner);
        return new Info(3, min_from_bottom_left_corner);
    }

    public static Info getClosestCenter(Vector2d point, int width, int height){
        // Ids are 0 top, 1 right, 2 bottom, 3 left. width/2 and height/2 use integer division, so
        // a width of 101 puts the top and bottom midpoints at x = 50.
        final float min_from_top_center = point.distance( width/2, 0);
        final float min_from_right_center = point.distance( width, height/2);
        final float min_from_bottom_center = point.distance( width/2, height);
        final float min_from_left_center = point.distance( 0, height/2);
        if (min_from_top_center <= min_from_right_center && min_from_top_center <= min_from_bottom_center && min_from_top_center <= min_from_left_center)
            return new Info(0, min_from_top_center);
        if (min_from_right_center <= min_from_top_center && min_from_right_center <= min_from_bottom_center && min_from_right_center <= min_from_left_center)
            return new Info(1, min_from_right_center);
        if (min_from_bottom_center <= min_from_top_center && min_from_bottom_center <= min_from_right_center && min_from_bottom_center <= min_from_left_center)
            return new Info(2, min_from_bottom_center);
        return new Info(3, min_from_left_center);
    }

    public static class Info{
        public int id;
        public float distance;
        public Info(int id, float distance){
            this.id = id;
            this.distance = distance;
        }
    }
}
