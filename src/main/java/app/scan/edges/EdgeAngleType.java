/*
 * The three angle classes that EdgeGeometry.classifyAngle assigns to a pair of edge directions.
 */
package app.scan.edges;

enum EdgeAngleType { Parallel, Perpendicular, Other }
