/*
 * Models a candidate straight edge of a document in an image. A parametric line is scaled from a
 * source frame to a target frame and clipped to the frame borders to get its start and end points.
 * It is then sampled with evenly spaced nodes, whose good/bad flags and per-node scores are filled
 * and then pruned by a chain of helper passes in analyze. An edge that falls under a minimum count
 * of good nodes is marked bad with zero quality. Static helpers build the four frame-border edges
 * and merge near-parallel, nearby edges in place, using the shared static frame size and border
 * lines.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.camera.o.a_2;
import com.alreno.photoscannerpdftrial.camera.o.b_2;
import com.alreno.photoscannerpdftrial.camera.p.c_2;
import com.alreno.photoscannerpdftrial.camera.p.d_2;
import com.alreno.photoscannerpdftrial.camera.p.f;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;

/**Edge - line-segment with 2D coordinates*/
public class Edge2D_in_src {
    /**
     * Frame sizes are static. Each call of the first constructor or of migrateFromLQ_ToHQmat
     * overwrites them for every edge, and the second constructor and get_screen_edges read
     * whatever was set last.
     */
    private static int _widthFrom;
    private static int _heightFrom;
    private static int _widthTo;
    private static int _heightTo;
    /**
     * The density is 50/_widthTo nodes per pixel: for a 500-pixel-wide frame that is 0.1, so a
     * 300-pixel edge gets 30 nodes.
     */
    private static final int ordinaryCountOfEdgePoints=50;
    private final int countOfEdgePoints;
    public boolean bad_line;//if true, line is bad
    private final float density_points;

    private Vector2d startPoint=new Vector2d();
    private Vector2d endPoint=new Vector2d();
    /**
     * The slope rotated by 90 degrees as (-y, x); it has unit length only when the slope does,
     * which the first constructor ensures.
     */
    private final Vector2d _norm;
    /**
     * nodes, isGoods and sobel_values are parallel arrays of countOfEdgePoints entries, built by
     * createNodes or createScreenNodes. They stay null until then, so drawNodes,
     * migrateFromLQ_ToHQmat and getEdgeQuality need one of those calls first.
     */
    public Vector2d[] nodes=null;
    /**
     * Node spacing is length/(count+1), because the count+1 gaps include both ends of the segment.
     */
    private float dl;
    private boolean[] isGoods=null;
    private double [] sobel_values =null;
    public LineParametric2D_F32 _line;
    /**
     * Refit line filled by analyze or refinement_using_subedge; getLine prefers it over _line.
     */
    private LineParametric2D_F32 corrected_line;
    public float quality;
    private int countOfgoodPoints;

    private sub_edge sub_edge=null;

    /**
     * Frame border lines are shared by all edges and rewritten by initScreenLines whenever the
     * target size changes.
     */
    private static final LineParametric2D_F32 LEFT_SIDE=new LineParametric2D_F32(), RIGHT_SIDE=new LineParametric2D_F32(), TOP_SIDE=new LineParametric2D_F32(), BOTTOM_SIDE=new LineParametric2D_F32();
    private float length;

    //region Lines drawing data
    private static final Paint paintGoodNodes = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint paintBadNodes = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        // An alpha of 125 out of 255 draws nodes and lines about half transparent over the image.
        paintGoodNodes.setStrokeWidth(7f);
        paintGoodNodes.setColor(Color.YELLOW);
        paintGoodNodes.setAlpha(125);

        paintBadNodes.setStrokeWidth(7f);
        paintBadNodes.setColor(Color.CYAN);
        paintBadNodes.setAlpha(125);
    }
    private static final Paint linePaint=new Paint(Paint.ANTI_ALIAS_FLAG),
            correctedLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.RED);
        linePaint.setAlpha(125);

        correctedLinePaint.setStrokeWidth(4f);
        correctedLinePaint.setColor(Color.GREEN);
        correctedLinePaint.setAlpha(125);
    }
    //endregion

    /*CONSTRUCTOR*/
    public Edge2D_in_src(LineParametric2D_F32 _line, int widthFrom, int heightFrom, int widthTo, int heightTo) {
        // The passed line object is changed in place. Its slope is normalized so the normal and
        // node spacing use unit length, and its anchor is scaled from the source to the target
        // frame: going from 320 to 640 wide doubles x.
        _line.getSlope().normalize();
        Point2D_F32 p=_line.getP();
        p.x *= widthTo/(float)widthFrom;
        p.y *= heightTo/(float)heightFrom;
        _line.setP(p);

        _widthFrom=widthFrom; _heightFrom=heightFrom;
        _widthTo=widthTo; _heightTo=heightTo;

        density_points=ordinaryCountOfEdgePoints/(float)_widthTo;
        this._line = _line;
        _norm=new Vector2d(-_line.getSlope().y, _line.getSlope().x);
        // Borders must match the new target size before clipping, since searchStartAndEndPoints
        // intersects the line with them.
        initScreenLines();
        searchStartAndEndPoints(_line, startPoint, endPoint);

        length = endPoint.distance(startPoint);
        // The node count truncates: length 305 at density 0.1 gives 30 nodes and dl = 305/31 ≈
        // 9.84; a segment too short for any node leaves dl equal to its full length.
        countOfEdgePoints = (int)(density_points*length);
        dl=length/(countOfEdgePoints+1f);
    }

    /*CONSTRUCTOR*/
    public Edge2D_in_src(LineParametric2D_F32 _line, Vector2d p0, Vector2d p1) {
        // Reads the static _widthTo, so a call of the first constructor must come earlier to set
        // it. Here the given points are used as they are, without clipping, and the slope is not
        // normalized.
        density_points = ordinaryCountOfEdgePoints / (float) _widthTo;
        this.startPoint = p0;
        this.endPoint = p1;
        this._line = _line;
        _norm = new Vector2d(-_line.getSlope().y, _line.getSlope().x);

        length = endPoint.distance(startPoint);
        countOfEdgePoints = (int)(density_points*length);
        dl = length / (countOfEdgePoints + 1f);
    }



    //region DATA analyzing

    private boolean check(int nMinPoints_base) {
        // Returns true when the edge is rejected: with a threshold of 3 and only 2 good nodes, the
        // line becomes bad with zero quality.
        countOfgoodPoints = a_2.a(isGoods);
        if (countOfgoodPoints<nMinPoints_base) {//check count of good nodes
            setBadLine(); //if line don't fit data - bad line
            return true;
        }
        return false;
    }

    private boolean checkPoint(Vector2d p){
        // The 0.1-pixel tolerance lets crossings computed exactly on a border survive float
        // rounding.
        if (p.x < -0.1f) return false;
        if (p.x > _widthTo+0.1f) return false;
        if (p.y < -0.1f) return false;
        if (p.y > _heightTo+0.1f) return false;
        return true;
    }

    private boolean check_border_line(Vector2d p0, Vector2d p1){
        // True only when both points lie on the line of one and the same frame border, that is,
        // when the span runs along the frame itself.
        if (is_coincide_with_line(p0, LEFT_SIDE) && is_coincide_with_line(p1, LEFT_SIDE)) return true;
        if (is_coincide_with_line(p0, RIGHT_SIDE) && is_coincide_with_line(p1, RIGHT_SIDE)) return true;
        if (is_coincide_with_line(p0, TOP_SIDE) && is_coincide_with_line(p1, TOP_SIDE)) return true;
        if (is_coincide_with_line(p0, BOTTOM_SIDE) && is_coincide_with_line(p1, BOTTOM_SIDE)) return true;
        return false;
    }

    private boolean check_edges_stat_char(List<Vector2d> edgeKeyPoints){
        // Each key point's x and y are cast to ints and passed to f.a along with the nodes. Only
        // pairs whose y exceeds x by more than 3 are tested, and the first result below c_2.a/6
        // makes the method return true.
        for (int i=0; i<edgeKeyPoints.size(); i++){
            float res=f.a(Arrays.asList(nodes), isGoods, (int)edgeKeyPoints.get(i).x, (int)edgeKeyPoints.get(i).y, startPoint, endPoint);
            if (edgeKeyPoints.get(i).y-edgeKeyPoints.get(i).x > 3) if (res<c_2.a/6f) return true;
        }
        return false;
    }
    //endregion


    //region initialization of nodes
    /*Fill array of nodes*/
    private void createScreenNodes(int step){
        int countOfEdgePoints=this.countOfEdgePoints;
        nodes=new Vector2d[countOfEdgePoints];
        isGoods=new boolean[countOfEdgePoints];
        sobel_values =new double[countOfEdgePoints];

        // Nodes split the segment into count+1 equal parts and exclude both endpoints: with 4
        // nodes the ratios are 0.2, 0.4, 0.6 and 0.8.
        float ratio=(float)(1.0/(countOfEdgePoints+1));
        float cur_r=ratio;
        for (int ti=0; ti<nodes.length; ti++, cur_r+=ratio){
            nodes[ti]= startPoint.ratioPoint(endPoint, cur_r);
            // Marks every (100/step)-th node good, starting at node 0; with step 10 that is nodes
            // 0, 10, 20 and so on. step must be from 1 to 100, otherwise 100/step is zero and the
            // modulo throws.
            isGoods[ti] = ti % (100 / step) == 0;
            sobel_values[ti]=0;
        }
    }

    /*Fill <countOfEdgePoints> points in start, end segment*/
    public void createNodes(){
        // Unlike createScreenNodes, the flags and values are left at their defaults of false and
        // 0.0 for the later passes.
        int countOfEdgePoints=this.countOfEdgePoints;
        nodes=new Vector2d[countOfEdgePoints];
        isGoods=new boolean[countOfEdgePoints];
        sobel_values =new double[countOfEdgePoints];

        float ratio=(float)(1.0/(countOfEdgePoints+1));
        float cur_r=ratio;
        for (int ti=0; ti<nodes.length; ti++, cur_r+=ratio){
            nodes[ti]= startPoint.ratioPoint(endPoint, cur_r);
        }
    }

    private Vector2d getCenter(){//return center point
        return startPoint.ratioPoint(endPoint, 0.5f);
    }

    /*return list of edges - frame borders*/
    public static List<Edge2D_in_src> get_screen_edges(){
        // Built with the second constructor from the static frame size and border lines, so a call
        // of the first constructor must have set both. Each border edge gets every tenth node
        // good, and its quality is set to that count.
        List<Edge2D_in_src> screen_edges=new ArrayList<>();
        Edge2D_in_src leftE = new Edge2D_in_src(LEFT_SIDE, new Vector2d(0f,0f), new Vector2d(0f, _heightTo));
        Edge2D_in_src rightE = new Edge2D_in_src(RIGHT_SIDE, new Vector2d(_widthTo,0f), new Vector2d(_widthTo, _heightTo));
        Edge2D_in_src topE = new Edge2D_in_src(TOP_SIDE, new Vector2d(0f,0f), new Vector2d(_widthTo, 0f));
        Edge2D_in_src bottomE = new Edge2D_in_src(BOTTOM_SIDE, new Vector2d(0f, _heightTo), new Vector2d(_widthTo, _heightTo));
        screen_edges.add(leftE);
        screen_edges.add(rightE);
        screen_edges.add(topE);
        screen_edges.add(bottomE);

        for (Edge2D_in_src edge: screen_edges){
            edge.createScreenNodes(10);
            edge.update_count_of_good_points();
            edge.quality=edge.countOfgoodPoints;
        }
        return screen_edges;
    }


    private void initScreenLines(){
        LEFT_SIDE.p.set(0f,0f); LEFT_SIDE.slope.set(0f,1f);
        RIGHT_SIDE.p.set(_widthTo,_heightTo); RIGHT_SIDE.slope.set(0f,-1f);
        TOP_SIDE.p.set(_widthTo,0f);
        TOP_SIDE.slope.set(-1f,0f);
        BOTTOM_SIDE.p.set(0f,_heightTo);
        BOTTOM_SIDE.slope.set(1f,0f);
    }
    //endregion

    //region utils and merging
    private static boolean isCoincide(Edge2D_in_src edge0, Edge2D_in_src edge1, boolean with_subedge){
        // The absolute dot product of two unit slopes is the cosine of the angle between them,
        // whatever their direction. 0.015192247 is 1 - cos(10°), so lines less than 10 degrees
        // apart pass.
        float angle= Math.abs(edge0.getLine().slope.dot(edge1.getLine().slope));
        if (Math.abs(angle-1)>=0.015192247f) return false; //<10 degree

        // Centers must also be closer than 1.2 × min(w, h)/22: in a 640×480 frame that is 480/22 ×
        // 1.2 ≈ 26.2 pixels.
        float d=Math.min(_widthTo, _heightTo)/22f;
        return edge0.getCenter().distance(edge1.getCenter())<d*1.2f;
    }

    private boolean is_coincide_with_line(Vector2d p, LineParametric2D_F32 line_model){
        Vector2d d=p.subtract(line_model.p.x, line_model.p.y);
        // A point equal to the anchor lies on the line.
        if (d.length()<1e-4) return true;
        Vector2d v=d.normalizeVector();
        // The point lies on the line when its direction from the anchor is parallel to the slope.
        return Math.abs(Math.abs(v.scalarMultiply(line_model.slope.x, line_model.slope.y))-1)<1e-4;
    }

    private static Edge2D_in_src merge(Edge2D_in_src edge0, Edge2D_in_src edge1) {
        // Pairs edge0's start with whichever end of edge1 lies closer to it, so edges pointing in
        // opposite directions are matched end to end before their endpoints are averaged.
        float dist_start = edge0.startPoint.distance(edge1.startPoint);
        float dist_end = edge0.startPoint.distance(edge1.endPoint);
        Vector2d start_point = edge0.startPoint.ratioPoint(dist_start < dist_end ? edge1.startPoint : edge1.endPoint, 0.5f);
        Vector2d end_point = edge0.endPoint.ratioPoint(dist_start < dist_end ? edge1.endPoint : edge1.startPoint, 0.5f);

        Vector2d l = end_point.subtract(start_point);
        l.normalize();

        // The averaged endpoints only set the direction and anchor. The constructor, given equal
        // from and to sizes so that nothing is scaled, clips the line to the frame again, and the
        // new edge has no nodes and zero quality.
        LineParametric2D_F32 new_line = new LineParametric2D_F32();
        new_line.slope = new Vector2D_F32(l.x, l.y);
        new_line.p = new Point2D_F32(start_point.x, start_point.y);

        Edge2D_in_src new_edge = new Edge2D_in_src(new_line, _widthTo, _heightTo, _widthTo, _heightTo);
        return new_edge;
    }


    /**
     * Merges in place. Each good edge absorbs later good edges that coincide with it, and the
     * merged edge is compared with the remaining neighbors, so whole chains merge into position i.
     * Stepping j back after removal keeps the next element from being skipped; bad edges are
     * neither merged nor removed.
     */
    public static void mergeLines(List<Edge2D_in_src> edges){
        if (edges.size()<2) return;
        Edge2D_in_src currentEdge, neighbourEdge;
        for (int i=0; i<edges.size(); i++){
            currentEdge = edges.get(i);
            if (currentEdge.bad_line) continue;
            for (int j=i+1; j<edges.size(); j++){
                neighbourEdge = edges.get(j);
                if (neighbourEdge.bad_line) continue;
                if (isCoincide(currentEdge, neighbourEdge, false)){
                    currentEdge = merge(currentEdge, edges.remove(j--));
                }
            }
            edges.set(i, currentEdge);
        }
    }
    //endregion


    private void migrateFromLQ_ToHQmat(Mat hq_mat){
        // Overwrites the static target size for every edge, then scales the anchor of _line in
        // place and every node by the same factors. The nodes must already exist, since their
        // count sets the new dl.
        _widthTo=hq_mat.a();
        _heightTo=hq_mat.g();
        float kX = _widthTo / (float)_widthFrom;
        float kY = _heightTo / (float)_heightFrom;

        Point2D_F32 p=_line.getP();
        p.x *= kX;
        p.y *= kY;
        _line.setP(p);

        initScreenLines();
        searchStartAndEndPoints(_line, startPoint, endPoint);
        length = endPoint.distance(startPoint);
        dl = length / (nodes.length + 1f);

        for(Vector2d pt:nodes){
            pt.multiplyScalar(kX,kY);
        }

        // Node flags and values are recomputed against hq_mat at the moved node positions.
        countOfgoodPoints = c_2.a(nodes, isGoods, sobel_values, _norm, hq_mat, true);
    }

    /**
     * Intersects the line with the four borders in the order left, right, top, bottom and drops
     * crossings outside the frame; p0 takes the first survivor. If fewer than two distinct
     * crossings survive, p1 keeps its previous value.
     */
    private void searchStartAndEndPoints(LineParametric2D_F32 _line, Vector2d p0, Vector2d p1){
        Vector2d[] pts = new Vector2d[4];
        pts[0]=d_2.a(_line, LEFT_SIDE);
        pts[1]=d_2.a(_line, RIGHT_SIDE);
        pts[2]=d_2.a(_line, TOP_SIDE);
        pts[3]=d_2.a(_line, BOTTOM_SIDE);
        if (!checkPoint(pts[0])) pts[0]=null;
        if (!checkPoint(pts[1])) pts[1]=null;
        // Any pair of crossings that survives is valid. The last valid one distinct from the start
        // wins as the end, since a line through a corner can hit two borders at the same point.
        if (!checkPoint(pts[2])) pts[2]=null;
        if (!checkPoint(pts[3])) pts[3]=null;

        boolean first=true;
        for (int pi=0; pi<4; pi++) {
            if (pts[pi] == null) continue;
            if (first) {
                p0.setV(pts[pi]);
                first = false;
            } else if (pts[pi].distance(p0) > 0.1f) {
                p1.setV(pts[pi]);
            }
        }
    }

    /*Line must have state-bad*/
    private void setBadLine(){
        bad_line =true;
        quality=0;
    }
    /*Update count of good nodes on current edge*/
    private void update_count_of_good_points(){
        countOfgoodPoints=a_2.a(isGoods);
    }

    /*MAIN procedure applying on line after(!) checking for line-candidate*/
    public void analyze(int scale, Mat hq_mat, Mat src_mat, int mode) {
        // Nodes are evaluated on hq_mat when mode is 1 and on src_mat otherwise. Mode 2 then
        // stores src_mat.a() and src_mat.g() as the source size and rescales the edge to hq_mat.
        createNodes();
        countOfgoodPoints=c_2.a(nodes, isGoods,sobel_values, _norm, (mode==1) ? hq_mat : src_mat, false);

        if (mode==2){//if HQ response needed
            _widthFrom=src_mat.a(); _heightFrom=src_mat.g();
            migrateFromLQ_ToHQmat(hq_mat);
        }

        // Each pass may clear flags, so the count is checked again after every step. The first
        // drop under the threshold (3 nodes, then 6 after the refit) marks the line bad and stops.
        if (check(3)) return;

        com.alreno.photoscannerpdftrial.camera.o.c_2.a(nodes, isGoods, dl);
        if (check(3)) return;

        b_2.a(nodes, isGoods,false); //walk by super-good points and kill the probable fakes
        if (check(3)) return;

        //correction
        corrected_line=new LineParametric2D_F32();
        f.a(Arrays.asList(nodes), isGoods, startPoint, endPoint, corrected_line, c_2.a, true);
        if (check(6)) return;

        List<Vector2d> edgeKeyPoints= b_2.a(nodes, isGoods, false);
        if (check(6)) return;

        // Final test: when f.a over the good nodes exceeds c_2.a/6, the line is kept only if some
        // key-point span gives a value below that limit.
        if (f.a(Arrays.asList(nodes), isGoods, startPoint, endPoint) > c_2.a/6f){
            if (!check_edges_stat_char(edgeKeyPoints)) setBadLine();
        }
    }

    /*Create sub_edge with given points*/
    public void create_sub_edge(Vector2d p0, Vector2d p1, Mat src_mat){
        // A span lying along one frame border is ignored and leaves the edge unchanged.
        if (check_border_line(p0, p1)) return;
        if (sub_edge!=null){//if present - just update data of nodes
            // Fewer than 3 good nodes after this re-evaluation on src_mat mark the line bad.
            countOfgoodPoints=c_2.a(nodes, isGoods,sobel_values, _norm, src_mat,false);
            if (countOfgoodPoints<3) setBadLine();
            return;
        }
        // Node i lies at distance (i+1)*dl along the edge, assuming the points lie
        // near the segment.
        int id0=(int)(p0.subtract(startPoint).length()/dl)-1;
        int id1=(int)(p1.subtract(startPoint).length()/dl)-1;
        if (id0>id1){
            int tmp=id0; id0=id1; id1=tmp;
        }
        sub_edge=new sub_edge(id0,id1);
        for (int i=0; i<isGoods.length; i++){
            isGoods[i] = (i >= id0 && i <= id1);
        }
        countOfgoodPoints=c_2.a(nodes, isGoods,sobel_values, _norm, src_mat,true);
    }

    /**
     * Sums the values of good nodes from id0 up to, but not including, id1. Indices outside the
     * arrays, such as -1 for a point within dl of startPoint, throw
     * ArrayIndexOutOfBoundsException, which the catch swallows, so those nodes are skipped.
     */
    public double getEdgeQuality(Vector2d p0, Vector2d p1){
        int id0=(int)(p0.subtract(startPoint).length()/dl)-1;
        int id1=(int)(p1.subtract(startPoint).length()/dl)-1;
        if (id0>id1){
            int tmp=id0; id0=id1; id1=tmp;
        }
        double quality=0;
        for (int i=id0; i<id1; i++)
            try{
                if (isGoods[i])quality+= sobel_values[i];

            }catch (IndexOutOfBoundsException err){

            }
        return quality;
    }

    public void drawNodes(Canvas canvas){
        // Draws at the stored node coordinates with no scaling, so the nodes line up only on a
        // canvas of the target frame size.
        for (int i=0; i<nodes.length; i++){
            canvas.drawCircle(nodes[i].x, nodes[i].y, 5, isGoods[i]?paintGoodNodes:paintBadNodes);
        }
    }

    public void draw_line_data(Canvas canvas, int edge_idx){
        if (bad_line) return;
        // Scales from the target frame to the canvas. The red line is the stored segment; the
        // green one is getLine() clipped to the frame, which differs from it once a refit line
        // exists.
        float kX=canvas.getWidth()/(float)_widthTo;
        float kY=canvas.getHeight()/(float)_heightTo;
        canvas.drawLine(startPoint.x*kX, startPoint.y*kY, endPoint.x*kX, endPoint.y*kY, linePaint);
        Paint paint=new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(40);
        canvas.drawText(String.valueOf(edge_idx), getCenter().x*kX, getCenter().y*kY, paint);
        Vector2d start=new Vector2d(), end=new Vector2d();
        searchStartAndEndPoints(getLine(), start, end);
        canvas.drawLine(start.x*kX, start.y*kY, end.x*kX, end.y*kY, correctedLinePaint);

        // Node radius grows with the canvas: 1080×1920 gives sqrt(2073600)/180 = 8 pixels for good
        // nodes and 4 for bad ones, with floors of 4 and 2.
        float D=(float)(Math.sqrt(canvas.getWidth()*canvas.getHeight())/180);
        D = Math.max(D, 4);
        float R_goodPoint = D, R_badPoint=Math.max(D/2.f, 2);
        if (isGoods!=null)
            for (int i=0; i<isGoods.length; i++)
                canvas.drawCircle(nodes[i].x*kX, nodes[i].y*kY, this.isGoods[i]?R_goodPoint:R_badPoint, this.isGoods[i]?paintGoodNodes:paintBadNodes);
    }

    public LineParametric2D_F32 getLine() {
        return (corrected_line==null) ? _line : corrected_line;
    }
    public LineParametric2D_F32 refinement_using_subedge() {
        // Returns null when there is no sub-edge, when the line is bad, or when a pass leaves
        // fewer than 3 good nodes, which also marks the line bad. Otherwise it refits and returns
        // corrected_line, reusing the existing object if there is one.
        if (sub_edge==null) return null;
        if (bad_line) return null;

        com.alreno.photoscannerpdftrial.camera.o.c_2.a(nodes, isGoods, dl);
        if (check(3)) return null;

        f.a(Arrays.asList(nodes), isGoods, startPoint, endPoint, c_2.a);
        if (check(3)) return null;

        b_2.a(nodes, isGoods,true); //walk by good points and kill the probable fakes
        if (check(3)) return null;

        if (corrected_line==null) corrected_line=new LineParametric2D_F32();
        f.a(Arrays.asList(nodes), isGoods, startPoint, endPoint, corrected_line, c_2.a, true);

        return corrected_line;
    }

    //region structures
    static class sub_edge{
        /**
         * Inclusive node index range set by create_sub_edge; within this class only whether the
         * field is null is read.
         */
        int id_start, id_end;//index of start, end nodes of sub-edge from edge nodes
        public sub_edge(int id_start, int id_end) {
            this.id_start = id_start;
            this.id_end = id_end;
        }
    }
    //endregion

    private void log(String msg)    {
    }

}
