/*
 * Models one straight candidate edge of the document in image coordinates and decides how well the
 * image gradient supports it. A line is clipped to the image rectangle to get start and end
 * points. Evenly spaced nodes are laid along it and sampled by EdgeSampler, then thinned, refined
 * and refitted through NodeSpacingAdjuster, EdgeNodeRefiner and EdgeLineFitter, and marked bad
 * when too few good nodes remain. The four border lines and the source and target sizes are
 * static, so every instance clips against whatever sizes were set last. Near-coincident edges can
 * be merged, and results can be drawn on a Canvas for debugging.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.Structures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.NodeProcessing.BooleanArrayCounter;
import com.alreno.photoscannerpdftrial.AlrenoCamera.NodeProcessing.EdgeNodeRefiner;
import com.alreno.photoscannerpdftrial.AlrenoCamera.NodeProcessing.NodeSpacingAdjuster;
import com.alreno.photoscannerpdftrial.AlrenoCamera.LineEstimation.EdgeSampler;
import com.alreno.photoscannerpdftrial.AlrenoCamera.LineEstimation.LineIntersector;
import com.alreno.photoscannerpdftrial.AlrenoCamera.LineEstimation.EdgeLineFitter;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;

public class Edge2D_in_src {

    /**
     * Shared border lines rebuilt by initScreenLines; every instance clips and border-checks
     * against these same objects.
     */
    static LineParametric2D_F32 leftSide = new LineParametric2D_F32(), rightSide = new LineParametric2D_F32(), upSide = new LineParametric2D_F32(), downSide = new LineParametric2D_F32();

    /**
     * Node budget for an edge spanning the full target width; shorter edges get proportionally
     * fewer nodes.
     */
    private static final int  ordinaryCountOfEdgePoints = 50;
    /**
     * Spacing between neighbouring nodes; node i sits at distance (i+1)*dl from startPoint, which
     * the index maths in create_sub_edge and getEdgeQuality relies on.
     */
    private float  dl ;
    private final float  density_points;

    private sub_edge sub_edge;
    public float quality;
    public boolean bad_line = false;
    public LineParametric2D_F32 _line;
    private LineParametric2D_F32 corrected_line;
    Vector2d    _norm;
    /**
     * Source and target image sizes shared by all instances; the first constructor, analyze at
     * level 2 and migrateFromLQ_ToHQmat overwrite them.
     */
    static int  _widthFrom, _heightFrom, _widthTo, _heightTo;
    private Vector2d startPoint = new Vector2d();
    private Vector2d endPoint = new Vector2d();
    private float length;
    public  Vector2d[] nodes = null;
    private final int  countOfEdgePoints;
    /**
     * Per-node flag parallel to nodes; the node-processing steps clear entries, and check() counts
     * the remaining true values.
     */
    private boolean[]  isGoods = null;
    /**
     * Per-node values passed to EdgeSampler.sample and summed over good nodes in getEdgeQuality.
     */
    private double[]   sobel_values = null;
    private int countOfgoodPoints;

    //Paint for debug:
    static Paint paintGoodNodes = new Paint();
    static Paint paintBadNodes = new Paint();
    static Paint linePaint = new Paint();
    static Paint correctedLinePaint = new Paint();

    static {
        // Debug paints: yellow for good nodes, cyan for bad ones, red for the raw line and green
        // for the corrected line.
        paintGoodNodes.setStrokeWidth(7);
        paintGoodNodes.setColor(Color.YELLOW);
        paintGoodNodes.setAlpha(125);
        paintGoodNodes.setAntiAlias(true);

        paintBadNodes.setStrokeWidth(7);
        paintBadNodes.setColor(Color.CYAN);
        paintBadNodes.setAlpha(125);
        paintBadNodes.setAntiAlias(true);

        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.RED);
        linePaint.setAntiAlias(true);
        linePaint.setAlpha(125);

        correctedLinePaint.setStrokeWidth(4);
        correctedLinePaint.setColor(Color.GREEN);
        correctedLinePaint.setAntiAlias(true);
        correctedLinePaint.setAlpha(125);
    }

    public Edge2D_in_src(LineParametric2D_F32 line, int widthFrom, int heightFrom, int widthTo, int heightTo){
        // Normalizing first makes _norm a unit normal and makes the slope dot products in
        // isCoincide compare directions directly.
        line.getSlope().normalize();
        // Rescales the caller's line point from the source to the target resolution, e.g. from
        // 320x240 to 640x480 the point (100,50) becomes (200,100).
        line.setP( new Point2D_F32(line.getP().x*((float)widthTo/widthFrom), line.getP().y*((float)heightTo/heightFrom)) );

        _widthFrom = widthFrom; _heightFrom = heightFrom; _widthTo = widthTo; _heightTo = heightTo;
        // Example: widthTo 500 gives 0.1 nodes per pixel, so a clipped length of 300 gives 30
        // nodes and dl = 300/31, about 9.68.
        density_points = (float)ordinaryCountOfEdgePoints/_widthTo;

        _line = line;
        _norm = new Vector2d(-line.slope.y, line.slope.x);

        // find start and end points:
        initScreenLines();
        searchStartAndEndPoints(this._line, this.startPoint, this.endPoint);

        length =  endPoint.distance(startPoint);
        countOfEdgePoints = (int) ((float)(length)*density_points);

        dl = (float)length/(countOfEdgePoints + 1);
    }
    public Edge2D_in_src(LineParametric2D_F32 line, Vector2d startPoint, Vector2d endPoint){/* if known start and end points */
        // Relies on the static _widthTo set by an earlier use of the first constructor or by
        // migration.
        density_points =  (float)ordinaryCountOfEdgePoints/_widthTo;

        this.startPoint = startPoint;
        this.endPoint = endPoint;
        _line = line;
        _norm = new Vector2d(-line.slope.y, line.slope.x);

        length =  endPoint.distance(startPoint);
        countOfEdgePoints = (int) ((float)(length)*density_points);

        dl = (float)length/(countOfEdgePoints + 1);
    }

    /**
     * Returns true when the edge has just been marked bad, so callers return at once; this also
     * refreshes countOfgoodPoints.
     */
    private boolean check(int critPoint){
        countOfgoodPoints = BooleanArrayCounter.count(isGoods);
        if (countOfgoodPoints <critPoint) {
            setBadLine();
            return true;
        }
        return false;
    }
    /**
     * Keeps intersection points inside the target rectangle, with 0.1 pixel slack for rounding on
     * the border itself.
     */
    private boolean checkPoint(Vector2d point){
        if (point.x < -0.1f ) return false;
        if (point.x > _widthTo + 0.1f) return false;
        if (point.y < -0.1f) return false;
        if (point.y > _heightTo + 0.1f) return false;
        return true;
    }

    /**
     * Each list entry holds a node index range in x and y. The labeled break skips the return
     * false, so the result is true as soon as one range spans more than 3 nodes with a fit error
     * below a sixth of the sampler threshold.
     */
    private boolean check_edges_stat_char(List<Vector2d> ls) {
        float er;

        few_sub_edges:
        {
            for (int i = 0; i < ls.size(); i++) {
                er = EdgeLineFitter.sampleErrorInRange(Arrays.asList(nodes), isGoods, (int) ls.get(i).x, (int) ls.get(i).y, startPoint, endPoint);
                // a long enough sub-line with accurate points exists
                if ((ls.get(i).y - ls.get(i).x > 3) && er < EdgeSampler.threshold / 6)
                    break few_sub_edges;
            }
            return false;
        }
        return true;
    }
    /**
     * Unlike createNodes, this pre-marks every (100/coeff)-th node as good without sampling; coeff
     * must be from 1 to 100, or the modulus becomes zero.
     */
    private void createScreenNodes(int coeff){
        nodes = new Vector2d[countOfEdgePoints];
        isGoods = new boolean[countOfEdgePoints];
        sobel_values = new double[countOfEdgePoints];
        float dt=(float)1/(countOfEdgePoints+1), t=dt;
        for (int i = 0; i < nodes.length; i++, t+= dt) {
            nodes[i] = startPoint.ratioPoint(endPoint, t);
            isGoods[i] = (i%(100/coeff)==0);
            sobel_values[i] = isGoods[i] ? 0 : 0;
        }
    }
    private Vector2d getCenter(){
        return startPoint.ratioPoint(endPoint, (float)0.5);
    }

    /**
     * Example: a 500x400 target has density 0.1, so the left edge of length 400 gets 40 nodes,
     * with indices 0, 10, 20 and 30 good under coeff 10, giving quality 4.
     */
    public static List<Edge2D_in_src> get_screen_edges(){
        List<Edge2D_in_src> ls = new ArrayList<>();
        Edge2D_in_src e1, e2, e3, e4;
        ls.add(e1 = new Edge2D_in_src(leftSide, new Vector2d(0,0), new Vector2d(0,_heightTo)));
        ls.add(e2 = new Edge2D_in_src(rightSide, new Vector2d(_widthTo,0), new Vector2d(_widthTo,_heightTo)));

        ls.add(e3 = new Edge2D_in_src(upSide, new Vector2d(0,0), new Vector2d(_widthTo,0)));
        ls.add(e4 = new Edge2D_in_src(downSide, new Vector2d(0,_heightTo), new Vector2d(_widthTo,_heightTo)));
        for (Edge2D_in_src e: ls) {
            e.createScreenNodes(10);
            e.update_count_of_good_points();
            e.quality = e.countOfgoodPoints;
        }

        return ls;
    }

    /**
     * The directions run around the rectangle: left goes down from the origin, down goes right,
     * right goes up and up goes left.
     */
    private void initScreenLines(){  /* borders of the screen as parametric lines (point and slope) */
        leftSide.p.set(0,0);
        leftSide.slope.set(0,1);

        rightSide.p.set(_widthTo,_heightTo);
        rightSide.slope.set(0,-1);

        upSide.p.set(_widthTo,0);
        upSide.slope.set(-1,0);

        downSide.p.set(0,_heightTo);
        downSide.slope.set(1,0);
    }

    private static boolean isCoincide(Edge2D_in_src e1, Edge2D_in_src e2, boolean debug){
        if(debug) {
            e1.log("e1 (isCoincide)");
            e2.log("e2 (isCoincide)");
        }

        // Zero when the slopes are parallel or anti-parallel, because the absolute dot product is
        // compared with 1; this relies on unit slopes.
        float parall_crit_ = Math.abs(Math.abs(e1.getLine().slope.dot(e2.getLine().slope)) - 1);
        float min_dist;

        // Example: a 500x400 target gives 400/22, about 18.2, and the center test below then
        // allows about 21.8 pixels.
        min_dist = Math.min(_widthTo, _heightTo) / 22.0f;

        if(debug) {
            AppData.logError(AppData.logTag, "parall_crit : " + parall_crit_);
            AppData.logError(AppData.logTag, "min_dist : " + min_dist);
            AppData.logError(AppData.logTag, "d1 = " + e1.startPoint.distance(e2.startPoint));
            AppData.logError(AppData.logTag, "d2 = " + e1.endPoint.distance(e2.endPoint));
            AppData.logError(AppData.logTag, "d3 = " + e1.startPoint.distance(e2.endPoint));
            AppData.logError(AppData.logTag, "d4 = " + e1.endPoint.distance(e2.startPoint));
            AppData.logError(AppData.logTag, "d5 = " + e2.getCenter().distance(e2.getCenter()));
        }


        if (parall_crit_ < 0.015192247f && e1.getCenter().distance(e2.getCenter()) < min_dist * 1.2f) {
            return true;
        } else
            return false;
    }
    /**
     * Returns true when the point lies on the infinite line through the line's point, in either
     * direction. When p equals that point, it counts as lying on the line.
     */
    private boolean is_coincide_with_line( Vector2d p, LineParametric2D_F32 _line ){ /* true if the point lies on the line */
        // The tolerance below assumes a unit slope, which holds for the border lines that
        // check_border_line passes in.
        Vector2d diff = p.subtract(_line.getP().x, _line.getP().y);
        if (diff.length() == 0) return true;
        Vector2d vec = diff.normalizeVector();

        return Math.abs(Math.abs(vec.scalarMultiplie(_line.getSlope().x, _line.getSlope().y)) - 1) < 0.0001;
    }
    /**
     * Endpoints on the same border line mean the segment runs along the image frame, so
     * create_sub_edge ignores it.
     */
    private boolean check_border_line(Vector2d s, Vector2d e){

        if(is_coincide_with_line(s,leftSide) && is_coincide_with_line(e,leftSide)) return true;
        if(is_coincide_with_line(s,rightSide) && is_coincide_with_line(e,rightSide)) return true;
        if(is_coincide_with_line(s,upSide) && is_coincide_with_line(e,upSide)) return true;
        if(is_coincide_with_line(s,downSide) && is_coincide_with_line(e,downSide)) return true;

        return false;
    }
    private void log(String tag){
        AppData.logError(AppData.logTag, "start " + tag + " : " + startPoint.x + " , " + startPoint.y);
        AppData.logError(AppData.logTag, "end " + tag + " : " + endPoint.x + " , " + endPoint.y);
    }

    private static Edge2D_in_src merge(Edge2D_in_src e1, Edge2D_in_src e2){
        Vector2d start,end;
        // Pairs e2's ends with e1's ends by which end of e2 lies closer to e1's start, so edges
        // stored in opposite directions still average matching corners.
        float d1 = e1.startPoint.distance(e2.startPoint), d2 = e1.startPoint.distance(e2.endPoint);
        start = e1.startPoint.ratioPoint(d1<d2 ? e2.startPoint : e2.endPoint,(float)0.5);

        end = e1.endPoint.ratioPoint(d1<d2 ? e2.endPoint : e2.startPoint,(float)0.5);

        Vector2d n_slope = end.subtract(start); n_slope.normalize();

        LineParametric2D_F32 line = new LineParametric2D_F32();
        line.setSlope(new Vector2D_F32(n_slope.x, n_slope.y));
        line.setP(new Point2D_F32(start.x, start.y));

        // Passing equal from and to sizes leaves the point unscaled, while the constructor
        // re-clips the new line, so the averaged endpoints only fix its position and direction.
        // The result has no nodes and is not marked bad.
        return new Edge2D_in_src(line, _widthTo,_heightTo, _widthTo,_heightTo);
    }

    /**
     * Works in place: each good edge absorbs every later good edge that coincides with it, and
     * debug logging stays off because t is always false.
     */
    public static void mergeLines(List<Edge2D_in_src> src_lines){
        if(src_lines.size() < 2) return;

        Edge2D_in_src line1, line2;
        boolean t;

        for(int i=0;i<src_lines.size();i++) {
            line1 = src_lines.get(i);
            if(line1.bad_line) continue;
            t = false;
            for (int j = i+1; j<src_lines.size();j++) {
                line2 = src_lines.get(j);
                if(line2.bad_line) continue;

                if (isCoincide(line1, line2, t)) {
                    line2 = src_lines.remove(j);
                    line1 = merge(line1, line2);
                    // Stepping j back after the removal keeps the element that shifted into slot j
                    // from being skipped; the grown line1 is then compared with the rest.
                    j--;
                }
            }
            src_lines.set(i, line1);
        }
    }

    /**
     * The node count stays fixed, so dl is recomputed from the new length and the existing nodes
     * are rescaled rather than rebuilt before resampling on hq.
     */
    private void migrateFromLQ_ToHQmat(Mat hq){
        _widthTo = hq.a();
        _heightTo = hq.g();

        // Scale factors from the old source size to the newly taken target size, applied to both
        // the line point and every node.
        float  k1 = (float)_widthTo/_widthFrom, k2 = (float)_heightTo/_heightFrom ;
        _line.setP( new Point2D_F32(_line.getP().x*k1, _line.getP().y*k2) );

        initScreenLines();
        searchStartAndEndPoints(_line, startPoint, endPoint);
        length = endPoint.distance(startPoint);
        dl = (float)length/(nodes.length + 1);
        for (Vector2d node : nodes) node.multiplyScalar(k1, k2);
        countOfgoodPoints = EdgeSampler.sample(nodes, isGoods, sobel_values, this._norm, hq,true);
    }

    /**
     * Takes the first valid border intersection as the start and the last one distinct from it as
     * the end. If fewer than two are valid, the untouched point keeps its old value.
     */
    private void searchStartAndEndPoints(LineParametric2D_F32 line, Vector2d startPoint, Vector2d endPoint){
        Vector2d[] k = {null,null,null,null};
        int li = 4;

        k[0] = LineIntersector.intersect(line, leftSide);
        k[1] = LineIntersector.intersect(line, rightSide);
        k[2] = LineIntersector.intersect(line, upSide);
        k[3] = LineIntersector.intersect(line, downSide);

        if(!checkPoint(k[0])) k[0] = null;
        if(!checkPoint(k[1])) k[1] = null;
        if(!checkPoint(k[2])) k[2] = null;
        if(!checkPoint(k[3])) k[3] = null;


        // A line through a corner meets two borders at the same point; the 0.1 distance test keeps
        // that duplicate from becoming the end point.
        boolean not_initialized = true;
        for (int i = 0; i < li; i++) {
            if(k[i] == null) continue;
            if(not_initialized){ startPoint.setV(k[i]); not_initialized = false; }
            else if (k[i].distance(startPoint) > 0.1f) endPoint.setV(k[i]);
        }
    }

    private void setBadLine(){  this.quality = 0; this.bad_line = true; }

    /**
     * Recounts without the bad-line side effect of check().
     */
    private void update_count_of_good_points(){
        countOfgoodPoints = BooleanArrayCounter.count(isGoods);
    }

    /**
     * Order matters: nodes must exist before sampling, and each processing step can clear nodes,
     * so the good count is checked after each. The looser threshold of 3 holds before fitting and
     * 6 after it. Level 1 samples grey_lq; otherwise dx_lq is sampled, and at level 2 its sizes
     * become the source size before migrating to grey_lq.
     */
    public void analyze(int nMinPts, Mat grey_lq, Mat dx_lq, int lvl){

        createNodes();
        countOfgoodPoints = EdgeSampler.sample(nodes, isGoods, sobel_values, this._norm, (lvl==1?grey_lq:dx_lq), false);

        if(lvl == 2){
            _widthFrom  = dx_lq.a();
            _heightFrom = dx_lq.g();

            migrateFromLQ_ToHQmat(grey_lq);
        }

        // line fitting: drop the edge if too few points lie on a high gradient
        if(check(3)) return;

        NodeSpacingAdjuster.adjust(nodes, isGoods, dl);

        if(check(3)) return;
        EdgeNodeRefiner.refine(nodes, isGoods, false);
        if(check(3)) return;

        corrected_line = new LineParametric2D_F32();
        EdgeLineFitter.fitLine(Arrays.asList(nodes), isGoods, startPoint, endPoint, corrected_line, EdgeSampler.threshold, true);

        if(check(6)) return;

        // The returned index ranges feed check_edges_stat_char when the overall fit error is too
        // high.
        List<Vector2d> dd = EdgeNodeRefiner.refine(nodes, isGoods, false);

        if(check(6)) return;
        // A poor global fit is forgiven when at least one long, accurate sub-range exists.
        if(EdgeLineFitter.sampleError(Arrays.asList(nodes), isGoods, startPoint, endPoint) > EdgeSampler.threshold/6){
            if(!check_edges_stat_char(dd))  setBadLine();
        }
    }

    /**
     * Nodes sit at t = k/(n+1), never on the endpoints; for n = 3 that gives t = 0.25, 0.5 and
     * 0.75. With zero nodes the arrays are empty.
     */
    public void createNodes(){
            nodes = new Vector2d[countOfEdgePoints];
            isGoods = new boolean[countOfEdgePoints];
            sobel_values = new double[countOfEdgePoints];
            float dt = (float) 1/(countOfEdgePoints +1), t = dt;
            for (int i = 0; i < nodes.length; i++, t += dt)
                nodes[i] = startPoint.ratioPoint(endPoint, t);
    }
    /**
     * The first call restricts the good nodes to the index range between start and end and samples
     * it; later calls only resample the current mask and mark the edge bad below 3 good nodes.
     */
    public void create_sub_edge(Vector2d start, Vector2d end, Mat hq){

        if(check_border_line(start,end)) return;

        int a,b;
        if(sub_edge != null){
            countOfgoodPoints = EdgeSampler.sample(nodes, isGoods, sobel_values, _norm, hq, false);
            if (countOfgoodPoints < 3) {
                setBadLine();
            }
            return;
        }
        else{

                // Inverts node spacing: with dl = 10, a point 55 pixels from startPoint gives 5 -
                // 1 = 4, the node at 50 pixels.
                a = (int)(start.subtract(startPoint).length()/dl)-1;
                b = (int)(end.subtract(startPoint).length()/dl)-1;

            // Swapping makes the range work whichever way the caller orders start and end; the
            // range is inclusive at both ends.
            if(a>b){ int t = a; a = b; b = t; }
            sub_edge = new sub_edge(a,b);
            for (int i=0;i<isGoods.length;i++)
                isGoods[i] = i>=a && i<=b;

            countOfgoodPoints = EdgeSampler.sample(nodes, isGoods, sobel_values, _norm, hq,true);
        }
    }

    /**
     * Draws in node coordinates without scaling, unlike draw_line_data.
     */
    public void drawNodes(Canvas canvas){
        for (int i = 0; i < nodes.length; i++)
            canvas.drawCircle(nodes[i].x, nodes[i].y,5,isGoods[i] ? paintGoodNodes:paintBadNodes);
    }
    public void draw_line_data(Canvas canvas, int i){
        if(bad_line) return;   // scale from the source size to the canvas size


        float k1 = (float)canvas.getWidth()/_widthTo;
        float k2 = (float)canvas.getHeight()/_heightTo;
        canvas.drawLine((float)startPoint.x*k1, (float)startPoint.y*k2, (float)endPoint.x*k1,(float)endPoint.y*k2, linePaint);

        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(40);
        canvas.drawText(String.valueOf(i), (float)getCenter().x*k1, (float)getCenter().y*k2, p);

        // The corrected line is clipped against the current static borders; if fewer than two
        // intersections are valid, sp and ep stay at their default value.
        Vector2d sp = new Vector2d(), ep = new Vector2d();        //search new start and end point from corrected_line
        searchStartAndEndPoints(getLine(), sp, ep);
        canvas.drawLine((float)sp.x*k1, (float)sp.y*k2, (float)ep.x*k1,(float)ep.y*k2, correctedLinePaint);

        // Marker radius follows the canvas size, e.g. 1080x1920 gives sqrt(2073600)/180 = 8 for
        // good nodes and 4 for bad ones, with minimums of 4 and 2.
        float rad = (float)(Math.sqrt(canvas.getWidth()*canvas.getHeight())/180.0);
        if(rad<4) rad = 4;
        float radBad = rad/2; if(radBad<2) radBad = 2;
        if(isGoods != null)
            for (int k=0;k<isGoods.length;k++)
                canvas.drawCircle(nodes[k].x*k1, nodes[k].y*k2, isGoods[k] ? rad:radBad, isGoods[k] ? paintGoodNodes:paintBadNodes);

    }
    /**
     * Uses the same index mapping as create_sub_edge, but the range here excludes b. Indices
     * outside the arrays, such as -1 for a point at startPoint, are skipped by the catch and add
     * nothing, so the result is 0 when no good node falls in the range.
     */
    public double getEdgeQuality(Vector2d start, Vector2d end){
        int a, b;
        a = (int)(start.subtract(startPoint).length()/dl)-1;
        b = (int)(end.subtract(startPoint).length()/dl)-1;

        if(a>b){ int t = a; a = b; b = t; }

        double sum_sob_vals = 0;
        for (int i=a; i<b; i++){
            try {
                if (isGoods[i]) sum_sob_vals += sobel_values[i];
            }catch (IndexOutOfBoundsException e){}
        }
        return sum_sob_vals;
    }

    /**
     * Returns the fitted line once analyze or refinement_using_subedge has produced it, and the
     * constructor's line before that.
     */
    public LineParametric2D_F32  getLine(){ return (corrected_line == null)?_line:corrected_line; }
    /**
     * Needs a prior create_sub_edge call. It returns null for a bad edge or when too few nodes
     * survive, and reuses the same corrected_line object, so earlier references see the new fit.
     */
    public LineParametric2D_F32  refinement_using_subedge(){
        if(sub_edge == null) return null;
        if(bad_line) return null;

        NodeSpacingAdjuster.adjust(nodes, isGoods, dl);
        if(check(3)) return null;
        EdgeLineFitter.rejectOutliers(Arrays.asList(nodes), isGoods, startPoint, endPoint, EdgeSampler.threshold);

        if(check(3)) return null;
        EdgeNodeRefiner.refine(nodes, isGoods, true);

        if(check(3)) return null;
        if(corrected_line == null) corrected_line = new LineParametric2D_F32();
        EdgeLineFitter.fitLine(Arrays.asList(nodes), isGoods, startPoint, endPoint, corrected_line, EdgeSampler.threshold, true);

        return corrected_line;
    }

    /**
     * A non-null instance marks that the node mask has already been narrowed to one index range.
     */
    class sub_edge{
        int id_start,id_end;
        public sub_edge(int id_start, int id_end){
            this.id_start = id_start; this.id_end = id_end;
        }
    }
}
