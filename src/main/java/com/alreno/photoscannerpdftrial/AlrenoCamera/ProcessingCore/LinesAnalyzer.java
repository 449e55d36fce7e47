/*
 * Picks the most plausible four-sided outline from a list of detected edges and keeps a short
 * history of recent outlines to judge whether they are stable. findContours pairs each usable edge
 * with later perpendicular and parallel edges and intersects them into corners. It rejects bad
 * candidates and stores the best one in the static _newContour, which setNewLinePack, drawContour
 * and later searches all share. HistoryAnalyzer first fills a deque up to its capacity and then
 * slides it one contour at a time, voting on whether most stored contours resemble the newest. The
 * add methods put a contour into that history and then run the vote.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.ClassifyData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge2D_in_src;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;

public class LinesAnalyzer {
    /**
     * Shared by every instance and by the static findContours and drawContour; null whenever the
     * latest search found no acceptable outline.
     */
    public static Contour _newContour;
    /**
     * Number of edges seen by the latest findContours call.
     */
    public static int count_Lines;

    /**
     * Holds up to ten contours before the history starts sliding.
     */
    public HistoryAnalyzer _historyAnalyzer = new HistoryAnalyzer(10);
    private int countSavePreviousLineSteps = 5;
    int defCSPLS = 5;
    int counter = 0;

    /**
     * Returns a new Contour built from the static result, so the caller does not hold the instance
     * that the next search overwrites; returns null when no outline was found.
     */
    public Contour setNewLinePack(List<Edge2D_in_src> edgesTemp, Mat quadrP, int w, int h) {
        setNewLinesAfterFirstDataSet(edgesTemp, quadrP, w, h);
        return (_newContour == null) ? null : new Contour(_newContour);
    }

    enum linesCorrelation {
        Parallel,
        Perpendicular,
        Other,
    }

    /**
     * The first element is the majority vote and the second says whether more than one stored
     * contour matched; see HistoryAnalyzer.analyze.
     */
    public boolean[] addNewContourToContainer(Contour newContour, int w, int h) {
        _historyAnalyzer.putNewDataToContainers(new Contour(newContour));
        return _historyAnalyzer.analyze(w, h);
    }

    public boolean addNewContourToContainerForFastCase(Contour newContour, int w, int h) {
        _historyAnalyzer.putNewDataToContainers(new Contour(newContour));
        return _historyAnalyzer.analyzeFast(w, h);
    }

    private void setNewLinesAfterFirstDataSet(List<Edge2D_in_src> edgesTemp, Mat quadrP, int w, int h) {
        if (edgesTemp.size() < 1) {
            _newContour = null;
            return;
        }

        findContours(edgesTemp, quadrP, w, h);
    }

    /**
     * Runs the same search as setNewLinesAfterFirstDataSet and also records the outcome in the
     * history, storing null when nothing was found so the history advances either way.
     */
    private void setNewLinesBeforeFirstDataSet(List<Edge2D_in_src> edgesTemp, Mat quadrP, int w, int h) {
        if (edgesTemp.size() < 1) {
            _newContour = null;
            return;
        }

        findContours(edgesTemp, quadrP, w, h);
        _historyAnalyzer.putNewDataToContainers((_newContour != null) ? new Contour(_newContour) : null);
        return;
    }

    /**
     * At least four edges are needed: one base line, two lines perpendicular to it and one
     * parallel to it.
     */
    public static void findContours(List<Edge2D_in_src> edgesTemp, Mat quadrP, int w, int h) {

        count_Lines = edgesTemp.size();

        if (count_Lines < 4) {
            _newContour = null;
            return;
        }
        // Only indexes up to count_Lines - 4 can serve as a base, since each base needs three
        // edges after it; for example, 6 edges give bases 0 to 2.
        ClassifyData[] analyzeEdges = new ClassifyData[count_Lines - 3];
        for (int i = 0; i < count_Lines - 3; i++) {
            analyzeEdges[i] = new ClassifyData();
        }
        List<Contour> possibleContours = new ArrayList<>();

        for (int ind = 0; ind < count_Lines - 3; ind++) {


            Edge2D_in_src edge = edgesTemp.get(ind);

            if (edge.bad_line)
                continue;

            // Each pair is classified once, from its lower index, so a candidate's partner lines
            // always have higher indexes than its base; pairs classified as Other are ignored.
            for (int j = ind + 1; j < count_Lines; j++) {

                Edge2D_in_src tempLi = edgesTemp.get(j);

                if (tempLi.bad_line)
                    continue;

                // Taking the absolute dot product of the two direction vectors ignores which way
                // each line points.
                float dot_v = Math.abs(edge.getLine().slope.dot(tempLi.getLine().slope));
                switch (LineParametric2D_F32_Analyzer.classifyAngleBetweenLines(dot_v)) {

                    case Parallel:
                        analyzeEdges[ind].parallelIDs.add(j);
                        break;
                    case Perpendicular:
                        analyzeEdges[ind].perpendicularIDs.add(j);
                        break;
                }
            }

            int ssPerp = analyzeEdges[ind].perpendicularIDs.size();
            int ssParall = analyzeEdges[ind].parallelIDs.size();

            // Every pair of perpendiculars combined with every parallel forms a candidate; for
            // example, 3 perpendiculars and 2 parallels give 3 × 2 = 6 contours.
            if (ssParall > 0 && ssPerp > 1) {
                for (int k1 = 0; k1 < ssPerp - 1; k1++) {
                    for (int k2 = k1 + 1; k2 < ssPerp; k2++) {
                        for (int k3 = 0; k3 < ssParall; k3++) {
                            possibleContours.add(new Contour(ind, analyzeEdges[ind].perpendicularIDs.get(k1), analyzeEdges[ind].perpendicularIDs.get(k2), analyzeEdges[ind].parallelIDs.get(k3)));
                        }
                    }
                }
            }
        }

        if (possibleContours.size() < 1) {
            _newContour = null;
            return;
        }

        Contour newBestContour = null;
        for (Contour contour : possibleContours) {

            contour.containScreenLine = false;
            if (contour.containScreenLine) continue;

            // find contour points

            contour.p1 = LineParametric2D_F32_Analyzer.find2LinesIntersectionPoint(edgesTemp.get(contour.idLine).getLine(), edgesTemp.get(contour.idPerp1).getLine());
            // The corners follow the perimeter: the base meets perpendicular 1 and then
            // perpendicular 2, perpendicular 2 meets the parallel, and the parallel meets
            // perpendicular 1, so tracing p1 to p4 in order outlines the quad without crossing.
            contour.p2 = LineParametric2D_F32_Analyzer.find2LinesIntersectionPoint(edgesTemp.get(contour.idLine).getLine(), edgesTemp.get(contour.idPerp2).getLine());
            contour.p3 = LineParametric2D_F32_Analyzer.find2LinesIntersectionPoint(edgesTemp.get(contour.idPerp2).getLine(), edgesTemp.get(contour.idParall).getLine());
            contour.p4 = LineParametric2D_F32_Analyzer.find2LinesIntersectionPoint(edgesTemp.get(contour.idParall).getLine(), edgesTemp.get(contour.idPerp1).getLine());

            contour.isNotGood = false;

            // The checks run in order and stop at the first rejection; quality is scored only for
            // candidates that pass all three.
            if (contour.isExistFarPoint(w, h))
                contour.isNotGood = true;
            else if (contour.isExistZachlesty())
                contour.isNotGood = true;
            else if (contour.isVerySmall(w, h))
                contour.isNotGood = true;
            else {
                // Without a quadrP matrix the quality is computed from the edge list; otherwise it
                // is computed from the matrix.
                if (quadrP == null)
                    contour.calculateOfEdgesQuality(edgesTemp);
                else
                    contour.calculateOfEdgesQuality(quadrP);
            }


            if (!contour.isNotGood) {


                contour.calculateDistanceToCenterOfScreen(w, h);

                // Only a strictly higher quality replaces the current best, so on a tie the
                // earlier candidate wins.
                if (newBestContour == null)
                    newBestContour = contour;
                else if (newBestContour.quality < contour.quality)
                    newBestContour = contour;
            }
        }

        // When a static contour already exists it is updated in place, so any reference to it sees
        // the new corners.
        if (newBestContour == null) {
            _newContour = null;
            return;
        } else if (_newContour == null) {
            _newContour = new Contour(newBestContour);
        } else
            _newContour.setContour(newBestContour);
    }


    /**
     * Draws the stored corners as a closed, semi-transparent white outline 20 pixels wide; nothing
     * is drawn when no contour is stored.
     */
    public static void drawContour(Canvas canvas) {
        if (_newContour == null) return;


        Paint paint = new Paint();
        paint.setStrokeWidth(20);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(125);

        Path p = new Path();
        p.moveTo(_newContour.p1.x, _newContour.p1.y);
        p.lineTo(_newContour.p2.x, _newContour.p2.y);
        p.lineTo(_newContour.p3.x, _newContour.p3.y);
        p.lineTo(_newContour.p4.x, _newContour.p4.y);
        p.close();
        canvas.drawPath(p, paint);
    }

    /**
     * The reference contour is kept inside the history analyzer as a new Contour built from the
     * argument.
     */
    public void setEtalon(Contour newContour) {
        _historyAnalyzer._etalon = new Contour(newContour);
    }

    /**
     * This is an inner, non-static class, so each instance is tied to one LinesAnalyzer.
     */
    public class HistoryAnalyzer {
        public Contour _etalon;
        public boolean isExistSimilar;
        private int iterator = 0;

        /**
         * Capacity that clearContainer restores; counterContour counts down the slots still to
         * fill before sliding starts.
         */
        private int allCountOfSavedContours;
        public int counterContour;

        private Deque<Contour> _previousContours = new LinkedList<>();

        int lastID;

        private boolean isHaveFirstData;

        public HistoryAnalyzer(int _counterContour) {
            counterContour = _counterContour;
            allCountOfSavedContours = _counterContour;

            // Index of the last slot; for example, 9 for a capacity of 10.
            lastID = counterContour - 1;
            isHaveFirstData = false;
        }

        /**
         * Empties the history and returns it to the filling phase.
         */
        public void clearContainer() {
            _previousContours.clear();
            counterContour = allCountOfSavedContours;

            lastID = counterContour - 1;
            isHaveFirstData = false;
        }

        /**
         * Unlike analyze, this runs on a partly filled history and compares against the number
         * actually stored. The deque must hold at least one contour, or getLast throws. With 3
         * stored, 2 matches beat 3 × 0.65 = 1.95.
         */
        private boolean analyzeFast(int w, int h) {

            AppData.AlrenoLog(AppData.CommonTAG, "analyzeFast ,w  = " + w + " h = " + h);
            float countSimilar = 0f;
            float c = 0f;

            Contour lastContour = _previousContours.getLast();

            Iterator<Contour> iterator = _previousContours.iterator();

            isExistSimilar = false;

            while (iterator.hasNext()) {
                Contour _contour = iterator.next();

                if (_contour.isSimilar(lastContour, w, h))
                    countSimilar++;
                c++;
            }

            AppData.AlrenoLog(AppData.CommonTAG, "similar count = " + countSimilar + ", all count = " + c + " flag = " + (countSimilar > c * 0.65f));

            return countSimilar > c * 0.65f;
        }


        public boolean[] analyze(int w, int h) {
            boolean finalDesicion = false;
            float countSimilar = 0f;

            // No vote is made until the history reaches capacity; until then the result is {false,
            // true}.
            if (_previousContours.size() < allCountOfSavedContours) return new boolean[]{false, true};
            Contour lastContour = _previousContours.getLast();

            Iterator<Contour> iterator = _previousContours.iterator();

            isExistSimilar = false;

            // The newest contour is compared with every stored one, including itself.
            while (iterator.hasNext()) {
                Contour _contour = iterator.next();

                if (_contour.isSimilar(lastContour, w, h))
                    countSimilar++;
            }

            // With 10 stored the threshold is 6.5, so at least 7 matches are needed.
            finalDesicion = countSimilar > _previousContours.size() * 0.65f;
            boolean isAttention = countSimilar > 1;
            return new boolean[]{finalDesicion, isAttention};
        }

        /**
         * Returns the vector from c1 to c2.
         */
        private Vector2D_F32 sub(Point2D_F32 c1, Point2D_F32 c2) {
            return new Vector2D_F32(c2.x - c1.x, c2.y - c1.y);
        }

        /**
         * Returns the magnitude of the 2D cross product; for example, (1,0) and (0,2) give 2.
         */
        private float crossAbs(Vector2D_F32 c1, Vector2D_F32 c2) {
            return Math.abs(c1.x * c2.y - c1.y * c2.x);
        }

        /**
         * While slots remain, each contour is appended and the deque grows. Afterwards each new
         * contour is appended and the oldest is dropped, keeping the size at capacity. Null
         * entries are stored like any other.
         */
        public void putNewDataToContainers(Contour newContour) {
            if (counterContour > 0)
                putNewBeginningContour(newContour);
            else {
                isHaveFirstData = true;
                if (newContour == null) {
                    _previousContours.addLast(newContour);

                    _previousContours.removeFirst();
                } else {
                    _previousContours.addLast(newContour);
                    _previousContours.removeFirst();
                }
            }
        }

        /**
         * Each append uses up one of the remaining slots counted by counterContour.
         */
        private void putNewBeginningContour(Contour newContour) {
            _previousContours.addLast(newContour);

            iterator++;
            counterContour--;
        }
    }
}
