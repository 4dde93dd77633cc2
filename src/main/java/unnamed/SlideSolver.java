/*
 * Moves a point or box through per-layer graphs of convex nodes and stops it at walls or at actors
 * in its way, using integer fixed-point vectors. Each node is bounded by planes, links to
 * neighbours through cells whose typeId names the next node or 32767 for a wall, and heads an
 * intrusive list of actors threaded through Actor.children[layer]. sweepWithRetry is the entry
 * point: resolveSlide walks the segment through node faces until the end fits a node or meets a
 * wall, then sweepNodes gathers nearby nodes with collectConnected and clips the move against each
 * actor's box in slideInBox. findFreeAt and pushOutOfNodes keep the per-layer node indices matched
 * to the final position. Every scratch vector and the visit stack are instance fields, so two
 * calls must not run at once on one instance.
 */
package unnamed;

public class SlideSolver {
    /**
     * Upper bound on the nodes one collectConnected call records; it equals the length of
     * visitStack, and once it is reached the search stops descending.
     */
    public final int capacity;
    /**
     * Number of valid entries in visitStack after the last collectConnected; reset to zero at the
     * start of each call.
     */
    public int visitCount;
    /**
     * Node indices recorded by the last collectConnected, in visit order; sweepNodes reads the
     * first visitCount entries.
     */
    public int[] visitStack;
    // for each axis, the indices of the two other axes
    public int[][] axisPairs;
    /**
     * Per-layer node graphs; the index loops in this class treat indices[0] and indices[1] as the
     * current node of layer 0 and layer 1.
     */
    public CollisionLayer[] layers;
    /**
     * Work vector of fitsAt. scratchB to scratchF each serve one other method (findFreeForShape,
     * checkPlanes, intersectPlane, pushOutOfNodes), so these methods can call one another without
     * overwriting each other's temporaries.
     */
    public FixedVec3 scratchA;
    public FixedVec3 scratchB;
    public FixedVec3 scratchC;
    public FixedVec3 scratchD;
    public FixedVec3 scratchE;
    public FixedVec3 scratchF;
    /**
     * Per-axis work array of slideInBox: overlap depths in the overlap case, remaining
     * displacement outPos - pos in the sweep case.
     */
    public int[] extents;
    /**
     * The moving shape's box placed at the start position, built by slideInBox.
     */
    public BoundingBox boxA;
    /**
     * Intersection of boxA and the obstacle, used only for its per-axis sizes.
     */
    public BoundingBox clampBox;
    public FixedVec3 boxCenter;
    public FixedVec3 pushedNormal;
    public FixedVec3 axisNormal;
    public BoundingBox tmpBox;
    /**
     * Receives the contact normal from slideInBox inside sweepNodes before it is copied to hitPos.
     */
    public FixedVec3 candidateMove;
    /**
     * Direction of the current sweepNodes segment; slideInBox only uses its component ratios.
     */
    public FixedVec3 sweepVec;
    /**
     * Holds from - to at the start of resolveSlide, then serves as the output of every face clip
     * there, so after a crossing it is the crossing point.
     */
    public FixedVec3 slideStart;
    public Vector3 shape;
    /**
     * to - from of sweepWithRetry; its length decides whether the move is too short to process.
     */
    public FixedVec3 totalSweep;
    /**
     * Direction of the whole move; it is passed to sweepNodes and negated into hitPos on failure.
     */
    public FixedVec3 savedSweep;
    public FixedVec3 faceNormals;
    /**
     * Node indices on entry to sweepWithRetry, restored whenever the move fails or is handed to
     * sweepNodes.
     */
    public int[] savedIs;
    /**
     * Node indices found by resolveSlide, offered to sweepNodes as prevIndices.
     */
    public int[] tmpIs;

    /**
     * Allocates every work buffer once, so the solving methods allocate nothing; layers stays null
     * and must be assigned before any node method runs.
     */
    public SlideSolver() {
        this.capacity = 256;
        this.visitStack = new int[256];
        this.scratchA = new FixedVec3();
        this.scratchB = new FixedVec3();
        this.scratchC = new FixedVec3();
        this.scratchD = new FixedVec3();
        this.scratchE = new FixedVec3();
        this.scratchF = new FixedVec3();
        this.extents = new int[3];
        this.boxA = new BoundingBox();
        this.clampBox = new BoundingBox();
        this.boxCenter = new FixedVec3();
        this.pushedNormal = new FixedVec3();
        this.axisNormal = new FixedVec3();
        this.tmpBox = new BoundingBox();
        this.candidateMove = new FixedVec3();
        this.sweepVec = new FixedVec3();
        this.slideStart = new FixedVec3();
        this.shape = new Vector3();
        this.totalSweep = new FixedVec3();
        this.savedSweep = new FixedVec3();
        this.faceNormals = new FixedVec3();
        this.savedIs = new int[2];
        this.tmpIs = new int[2];
        this.axisPairs = new int[3][2];
        this.axisPairs[0][0] = 1;
        this.axisPairs[0][1] = 2;
        this.axisPairs[1][0] = 2;
        this.axisPairs[1][1] = 0;
        this.axisPairs[2][0] = 0;
        this.axisPairs[2][1] = 1;
    }

    /**
     * Pushes node onto the front of the actor list of node index in the given layer, using
     * node.children[layer] as the next pointer, so one actor can sit in one list per layer. An
     * index outside the layer's nodes is ignored; an actor must not be linked twice into the same
     * list, because that would close the list into a cycle.
     */
    public void linkNode(int index, Actor node, int layer) {
        if (index >= 0 && index < this.layers[layer].meshes.length) {
            node.children[layer] = this.layers[layer].meshes[index].head;
            this.layers[layer].meshes[index].head = node;
        }
    }

    /**
     * Removes node from that list: in the head case the head simply advances, otherwise the list
     * is walked until the predecessor is found and spliced past node. If node is absent nothing
     * changes, and an out-of-range index is ignored.
     */
    public void unlinkNode(int index, Actor node, int layer) {
        if (index >= 0 && index < this.layers[layer].meshes.length) {
            if (this.layers[layer].meshes[index].head == node) {
                this.layers[layer].meshes[index].head = node.children[layer];
            } else {
                // cur.children[layer] is the successor in this layer's list; the walk ends at
                // null.
                for (Actor cur = this.layers[layer].meshes[index].head; cur != null; cur = cur.children[layer]) {
                    if (cur.children[layer] == node) {
                        cur.children[layer] = node.children[layer];
                        node.children[layer] = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Depth-first step of collectConnected: records index, and only when the node's bounds
     * intersect box does it go on to unvisited neighbours. A node outside box is still marked and
     * recorded, so it is cleared afterwards, but nothing is explored through it. Recursion depth
     * grows with the number of nodes reached, up to capacity.
     */
    private void collectReachable(BoundingBox box, int index, int layer) {
        // With a full stack the node is neither marked nor recorded, which keeps every marked node
        // on the stack for the clearing pass.
        if (this.visitCount == this.capacity) {
            return;
        }

        this.layers[layer].meshes[index].visited = 1;
        this.visitStack[this.visitCount++] = index;
        if (!this.layers[layer].meshes[index].bounds.intersects(box, false)) {
            return;
        }

        for (int li = 0; li < this.layers[layer].meshes[index].cells.length; li++) {
            short target = this.layers[layer].meshes[index].cells[li].typeId;
            // 32767 marks a link without a neighbouring node
            if (target != 32767 && this.layers[layer].meshes[target].visited == 0) {
                this.collectReachable(box, target, layer);
            }
        }
    }

    /**
     * Fills visitStack with the nodes reachable from index through a chain of nodes whose bounds
     * touch box; a valid start node is always taken, even if its own bounds miss box. visited
     * flags are set during the search and cleared at the end, so they are all zero between calls.
     * An invalid index leaves visitCount at zero.
     */
    public void collectConnected(BoundingBox box, int index, int layer) {
        this.visitCount = 0;
        if (index < 0 || index >= this.layers[layer].meshes.length) {
            return;
        }

        this.layers[layer].meshes[index].visited = 1;
        this.visitStack[this.visitCount++] = index;
        for (int li = 0; li < this.layers[layer].meshes[index].cells.length; li++) {
            short target = this.layers[layer].meshes[index].cells[li].typeId;
            if (target != 32767 && this.layers[layer].meshes[target].visited == 0) {
                this.collectReachable(box, target, layer);
            }
        }

        // Clearing only the recorded entries suffices because collectReachable never marks a node
        // without recording it.
        for (int li = 0; li < this.visitCount; li++) {
            this.layers[layer].meshes[this.visitStack[li]].visited = 0;
        }
    }

    /**
     * A position fits a node when, for each plane i, (pos - frames[i]) dot spriteFrames[i] is not
     * negative, so the normals point into the node and a point on a plane counts as inside. A node
     * with no planes accepts any position; an invalid index never fits.
     */
    public boolean fitsAt(FixedVec3 pos, int index, int layer) {
        if (index < 0 || index >= this.layers[layer].meshes.length) {
            return false;
        }

        for (int li = 0; li < this.layers[layer].meshes[index].frames.length; li++) {
            this.scratchA.copyFrom(pos);
            this.scratchA.subtract(this.layers[layer].meshes[index].frames[li]);
            if (this.scratchA.dot(this.layers[layer].meshes[index].spriteFrames[li]) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Converts the float position into scratchB, which only this method uses, so the converted
     * value survives the work findFreeAt does with its own vectors.
     */
    public int findFreeForShape(Vector3 pos, int index, boolean strict, int layer) {
        this.scratchB.setFromFloats(pos);
        return this.findFreeAt(this.scratchB, index, strict, layer);
    }

    /**
     * Finds a node containing pos in widening steps: the given node, then its direct neighbours
     * through cells, then, unless strict, a scan of every node whose bounds contain pos. Returns
     * -1 when none fits; an invalid start index goes straight to the scan. For example, a position
     * just across one face of the start node is found in the neighbour loop without scanning the
     * layer.
     */
    public int findFreeAt(FixedVec3 pos, int index, boolean strict, int layer) {
        if (index >= 0 && index < this.layers[layer].meshes.length) {
            if (this.fitsAt(pos, index, layer)) {
                return index;
            }

            for (int li = 0; li < this.layers[layer].meshes[index].cells.length; li++) {
                short target = this.layers[layer].meshes[index].cells[li].typeId;
                if (target != 32767 && this.fitsAt(pos, target, layer)) {
                    return target;
                }
            }
        }

        if (strict) {
            return -1;
        }

        // Linear scan in index order, so where nodes overlap the lowest index wins;
        // bounds.contains filters before the plane test.
        for (int li = 0; li < this.layers[layer].meshes.length; li++) {
            if (this.layers[layer].meshes[li].bounds.contains(pos) && this.fitsAt(pos, li, layer)) {
                return li;
            }
        }

        return -1;
    }

    /**
     * Tests pos against planes given indirectly: point planesA[idxA[i]] and normal
     * planesB[idxB[i]] for each i. Unlike fitsAt, the point must lie on the non-positive side of
     * each plane, and idxB must be at least as long as idxA. Empty index arrays accept any
     * position.
     */
    private boolean checkPlanes(FixedVec3 pos, FixedVec3[] planesA, FixedVec3[] planesB, short[] idxA, short[] idxB) {
        for (int i = 0; i < idxA.length; i++) {
            this.scratchC.copyFrom(pos);
            this.scratchC.subtract(planesA[idxA[i]]);
            if (this.scratchC.dot(planesB[idxB[i]]) > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds where segment start to end crosses the plane through planePoint with the given normal,
     * writing the point to out and returning 1, or 0 when there is no usable crossing. dStart and
     * dEnd are the signed plane distances of the two ends; a 256-unit margin treats nearly
     * touching ends as crossing and rejects segments almost parallel to the plane.
     */
    public int intersectPlane(FixedVec3 start, FixedVec3 end, FixedVec3 planePoint, FixedVec3 normal, FixedVec3 out, boolean strict) {
        this.scratchD.copyFrom(start);
        this.scratchD.subtract(planePoint);
        int dStart = this.scratchD.dot(normal);
        this.scratchD.copyFrom(end);
        this.scratchD.subtract(planePoint);
        int dEnd = this.scratchD.dot(normal);
        // Strict keeps only segments whose distance falls from start to end: dStart = 2000 and
        // dEnd = -1000 pass, the swapped pair is rejected.
        if (strict && dStart < dEnd) {
            return 0;
        } else if (dStart > 256 && dEnd > 256 || dStart < -256 && dEnd < -256) {
            return 0;
        } else if (Math.abs(dStart - dEnd) < 256) {
            return 0;
        }

        // t is the crossing fraction dStart / (dStart - dEnd); dStart = 3000 and dEnd = -1000 give
        // three quarters of the way, and out = start + (end - start) * t.
        int t = FixedVec3.fixedDivide(dStart, FixedVec3.fixedSubtract(dStart, dEnd));
        out.copyFrom(end);
        out.subtract(start);
        out.multiply(t);
        out.add(start);
        return 1;
    }

    /**
     * Nudges pos inward until every plane of the node is at least 256 units away, in at most five
     * passes; a pass that finds no plane too close ends the loop. Returns fitsAt on the result,
     * which only needs distance >= 0, so a pos left inside the margin still passes. pos changes in
     * place; an invalid index returns false with pos untouched.
     */
    public boolean pushOutOfNodes(FixedVec3 pos, short index, int layer) {
        boolean moved = true;
        if (index < 0 || index >= this.layers[layer].meshes.length) {
            return false;
        }

        int iter = 0;
        while (moved && iter < 5) {
            moved = false;
            ++iter;

            // Planes are handled one after another within a pass, each seeing pos as already moved
            // by the earlier ones.
            for (int i = 0; i < this.layers[layer].meshes[index].frames.length; i++) {
                this.scratchF.copyFrom(pos);
                this.scratchF.subtract(this.layers[layer].meshes[index].frames[i]);
                if (this.scratchF.dot(this.layers[layer].meshes[index].spriteFrames[i]) < 256) {
                    moved = true;
                    // From the third pass on, pos moves along the plane normal as scaled by
                    // multiply(256) instead of along a single axis.
                    if (iter >= 3) {
                        this.scratchE.copyFrom(this.layers[layer].meshes[index].spriteFrames[i]);
                        this.scratchE.multiply(256);
                        pos.add(this.scratchE);
                    } else {
                        this.scratchE.copyFrom(this.layers[layer].meshes[index].spriteFrames[i]);
                        // scratchE keeps absolute values to pick the axis while scratchF keeps the
                        // signs; scratchF is recomputed for the next plane, so overwriting it here
                        // does not affect the next distance.
                        this.scratchF.copyFrom(this.layers[layer].meshes[index].spriteFrames[i]);
                        this.scratchE.components[0] = Math.abs(this.scratchE.components[0]);
                        this.scratchE.components[1] = Math.abs(this.scratchE.components[1]);
                        this.scratchE.components[2] = Math.abs(this.scratchE.components[2]);
                        if (this.scratchE.components[1] >= this.scratchE.components[0] && this.scratchE.components[1] >= this.scratchE.components[2]) {
                            if (this.scratchF.components[1] < 0) {
                                pos.components[1] -= 256;
                            }

                            if (this.scratchF.components[1] > 0) {
                                pos.components[1] += 256;
                            }
                        } else if (this.scratchE.components[0] >= this.scratchE.components[1] && this.scratchE.components[0] >= this.scratchE.components[2]) {
                            if (this.scratchF.components[0] < 0) {
                                pos.components[0] -= 256;
                            }

                            if (this.scratchF.components[0] > 0) {
                                pos.components[0] += 256;
                            }
                        } else if (this.scratchE.components[2] >= this.scratchE.components[0] && this.scratchE.components[2] >= this.scratchE.components[1]) {
                            if (this.scratchF.components[2] < 0) {
                                pos.components[2] -= 256;
                            }

                            if (this.scratchF.components[2] > 0) {
                                pos.components[2] += 256;
                            }
                        }
                    }
                }
            }
        }

        return this.fitsAt(pos, index, layer);
    }

    /**
     * Checks the shape box boundBox, placed at pos and moving toward outPos along move, against
     * the obstacle box bounds. If they already overlap, a contact is reported only when move heads
     * into the obstacle along the axis of smallest overlap. Otherwise each axis is swept for the
     * first face the shape reaches within the move; a hit cuts outPos back to the contact, sets
     * outNormal to 65536 or -65536 on that axis pointing away from the obstacle, and returns 1.
     * Returns 0 with outPos and outNormal unchanged when nothing is hit.
     */
    public int slideInBox(FixedVec3 pos, FixedVec3 outPos, FixedVec3 move, FixedVec3 outNormal, BoundingBox bounds, BoundingBox boundBox) {
        int hit = 0;

        // boxA takes boundBox through merge and is then shifted by pos, giving the shape's box at
        // the start of the move.
        this.boxA.merge(boundBox);
        this.boxA.min.add(pos);
        this.boxA.max.add(pos);
        if (this.boxA.intersects(bounds, false)) {
            // Obstacle centre, halved with an arithmetic shift so odd sums round down; it only
            // decides the sign of the normal.
            this.boxCenter.copyFrom(bounds.max);
            this.boxCenter.add(bounds.min);
            this.boxCenter.components[0] >>= 1;
            this.boxCenter.components[1] >>= 1;
            this.boxCenter.components[2] >>= 1;

            for (int i = 0; i < 3; i++) {
                // clampBox is the intersection of the two boxes, and extents its sizes, that is
                // the overlap depth on each axis.
                if (this.boxA.min.components[i] < bounds.min.components[i]) {
                    this.clampBox.min.components[i] = bounds.min.components[i];
                } else {
                    this.clampBox.min.components[i] = this.boxA.min.components[i];
                }

                if (this.boxA.max.components[i] > bounds.max.components[i]) {
                    this.clampBox.max.components[i] = bounds.max.components[i];
                } else {
                    this.clampBox.max.components[i] = this.boxA.max.components[i];
                }

                this.extents[i] = this.clampBox.max.components[i] - this.clampBox.min.components[i];
            }

            // push out along the axis of smallest overlap
            if (this.extents[0] < this.extents[1] && this.extents[0] < this.extents[2]) {
                if (this.boxCenter.components[0] < pos.components[0]) {
                    this.axisNormal.components[0] = 65536;
                    this.axisNormal.components[1] = 0;
                    this.axisNormal.components[2] = 0;
                } else {
                    this.axisNormal.components[0] = -65536;
                    this.axisNormal.components[1] = 0;
                    this.axisNormal.components[2] = 0;
                }
            } else if (this.extents[1] < this.extents[2]) {
                if (this.boxCenter.components[1] < pos.components[1]) {
                    this.axisNormal.components[0] = 0;
                    this.axisNormal.components[1] = 65536;
                    this.axisNormal.components[2] = 0;
                } else {
                    this.axisNormal.components[0] = 0;
                    this.axisNormal.components[1] = -65536;
                    this.axisNormal.components[2] = 0;
                }
            } else if (this.boxCenter.components[2] < pos.components[2]) {
                this.axisNormal.components[0] = 0;
                this.axisNormal.components[1] = 0;
                this.axisNormal.components[2] = 65536;
            } else {
                this.axisNormal.components[0] = 0;
                this.axisNormal.components[1] = 0;
                this.axisNormal.components[2] = -65536;
            }

            // A move along or away from the normal is not blocked, so a shape that starts inside
            // an obstacle can still leave it.
            if (move.dot(this.axisNormal) >= 0) {
                return 0;
            }

            // On an overlap hit the shape does not move at all: outPos is reset to pos.
            outPos.copyFrom(pos);
            outNormal.copyFrom(this.axisNormal);
            return 1;
        } else {
            // Sweep case: extents hold the remaining displacement outPos - pos and shrink after
            // every contact, so a later axis only wins with a nearer contact.
            for (int i = 0; i < 3; i++) {
                this.extents[i] = outPos.components[i] - pos.components[i];
            }

            for (int i = 0; i < 3; i++) {
                int axisA = this.axisPairs[i][0];
                int axisB = this.axisPairs[i][1];
                // Moving down axis i: dist is the gap from the shape's min face to the obstacle's
                // max face and must lie within the remaining travel.
                if (move.components[i] < 0) {
                    int dist = pos.components[i] + boundBox.min.components[i] - bounds.max.components[i];
                    if (dist >= 0 && dist <= -this.extents[i]) {
                        // Positions on the two other axes when the gap closes, scaled by move's
                        // component ratios, so move needs the right direction but not unit length;
                        // long arithmetic keeps move * dist from overflowing int.
                        int projA = pos.components[axisA] - (int) ((long) move.components[axisA] * dist / (long) move.components[i]);
                        int projB = pos.components[axisB] - (int) ((long) move.components[axisB] * dist / (long) move.components[i]);
                        // The contact counts only if at that moment the shape overlaps the
                        // obstacle on both other axes, edges included.
                        if (projA + boundBox.max.components[axisA] >= bounds.min.components[axisA] && projA + boundBox.min.components[axisA] <= bounds.max.components[axisA]) {
                            if (projB + boundBox.max.components[axisB] >= bounds.min.components[axisB] && projB + boundBox.min.components[axisB] <= bounds.max.components[axisB]) {
                                // Places the shape one unit off the obstacle's max face, capped at
                                // pos so a hit never moves the shape backwards.
                                outPos.components[i] = bounds.max.components[i] + boundBox.max.components[i] + 1;
                                if (outPos.components[i] > pos.components[i]) {
                                    outPos.components[i] = pos.components[i];
                                }

                                outPos.components[axisA] = projA;
                                outPos.components[axisB] = projB;

                                for (int k = 0; k < 3; k++) {
                                    this.extents[k] = outPos.components[k] - pos.components[k];
                                }

                                outNormal.setAll(0);
                                outNormal.components[i] = 65536;
                                hit = 1;
                            }
                        }
                    }
                }

                if (move.components[i] > 0) {
                    // Moving up axis i mirrors the case above. Example: pos.x = 0, boundBox.x in
                    // [-100, 100], obstacle from x = 1000, target x = 2000: dist = 1000 - 100 =
                    // 900 <= 2000, and outPos.x = 1000 - 100 - 1 = 899, leaving the shape's max
                    // face at 999.
                    int dist = bounds.min.components[i] - (pos.components[i] + boundBox.max.components[i]);
                    if (dist >= 0 && dist <= this.extents[i]) {
                        int projA = pos.components[axisA] + (int) ((long) move.components[axisA] * dist / (long) move.components[i]);
                        int projB = pos.components[axisB] + (int) ((long) move.components[axisB] * dist / (long) move.components[i]);
                        if (projA + boundBox.max.components[axisA] >= bounds.min.components[axisA] && projA + boundBox.min.components[axisA] <= bounds.max.components[axisA]) {
                            if (projB + boundBox.max.components[axisB] >= bounds.min.components[axisB] && projB + boundBox.min.components[axisB] <= bounds.max.components[axisB]) {
                                outPos.components[i] = bounds.min.components[i] + boundBox.min.components[i] - 1;
                                if (outPos.components[i] < pos.components[i]) {
                                    outPos.components[i] = pos.components[i];
                                }

                                outPos.components[axisA] = projA;
                                outPos.components[axisB] = projB;

                                for (int k = 0; k < 3; k++) {
                                    this.extents[k] = outPos.components[k] - pos.components[k];
                                }

                                outNormal.setAll(0);
                                // Positive travel hits the obstacle's min face, so the normal
                                // points toward negative i.
                                outNormal.components[i] = -65536;
                                hit = 1;
                            }
                        }
                    }
                }
            }

            return hit;
        }
    }

    /**
     * Sweeps boundBox from from toward to against actors in layer-0 nodes near the segment, then,
     * with checkIndices, re-finds each layer's node index at the possibly shortened to. Returns 1
     * when an actor was hit, with hits[0] and hitPos holding the last accepted actor and its
     * contact normal, -1 when none was, and 0 when some layer has no node containing to. A given
     * sweep and knownLen are used as passed; with null they are derived from to - from.
     */
    public int sweepNodes(FixedVec3 from, FixedVec3 to, BoundingBox bounds, FixedVec3 sweep, int knownLen, int[] indices, int[] prevIndices, Actor[] hits, FixedVec3 hitPos, boolean checkIndices, int mask, Actor exclude) {
        int len;
        if (sweep == null) {
            this.sweepVec.copyFrom(to);
            this.sweepVec.subtract(from);
            len = this.sweepVec.length();
            // Moves shorter than 256 units are dropped: to snaps back to from and no hit is
            // reported, with indices untouched.
            if (len < 256) {
                to.copyFrom(from);
                return -1;
            }
            // Dividing by len turns sweepVec into the direction of the move.
            this.sweepVec.divide(len);
        } else {
            this.sweepVec.copyFrom(sweep);
            len = knownLen;
        }

        int result;
        // A zero mask skips the actor tests and leaves hits[0] as it was.
        if (mask != 0) {
            if (from.components[0] <= to.components[0]) {
                // tmpBox covers the segment plus a fixed margin of 4194304 + 65536 on every side
                // and limits which nodes collectConnected explores.
                this.tmpBox.min.components[0] = from.components[0] - 4194304 - 65536;
                this.tmpBox.max.components[0] = to.components[0] + 4194304 + 65536;
            } else {
                this.tmpBox.min.components[0] = to.components[0] - 4194304 - 65536;
                this.tmpBox.max.components[0] = from.components[0] + 4194304 + 65536;
            }

            if (from.components[1] <= to.components[1]) {
                this.tmpBox.min.components[1] = from.components[1] - 4194304 - 65536;
                this.tmpBox.max.components[1] = to.components[1] + 4194304 + 65536;
            } else {
                this.tmpBox.min.components[1] = to.components[1] - 4194304 - 65536;
                this.tmpBox.max.components[1] = from.components[1] + 4194304 + 65536;
            }

            if (from.components[2] <= to.components[2]) {
                this.tmpBox.min.components[2] = from.components[2] - 4194304 - 65536;
                this.tmpBox.max.components[2] = to.components[2] + 4194304 + 65536;
            } else {
                this.tmpBox.min.components[2] = to.components[2] - 4194304 - 65536;
                this.tmpBox.max.components[2] = from.components[2] + 4194304 + 65536;
            }

            // The node search always runs in layer 0 from indices[0], since the actor lists below
            // are read through children[0].
            this.collectConnected(this.tmpBox, indices[0], 0);
            result = -1;
            hits[0] = null;

            for (int li = 0; li < this.visitCount; li++) {
                Actor cur = this.layers[0].meshes[this.visitStack[li]].head;

                while (cur != null) {
                    // Actors with none of the mask bits, or with bit 0x400 set, are skipped.
                    if ((cur.flags & mask) == 0 || (cur.flags & 0x400) != 0) {
                        cur = cur.children[0];
                    } else {
                        // The excluded actor is skipped, as is the actor it links to through
                        // Link.linkedEntity and any Link whose linkedEntity is the excluded actor.
                        if (exclude != null) {
                            if (exclude == cur) {
                                cur = cur.children[0];
                                continue;
                            }

                            if (exclude instanceof Link && ((Link) exclude).linkedEntity == cur) {
                                cur = cur.children[0];
                                continue;
                            }

                            if (cur instanceof Link && ((Link) cur).linkedEntity == exclude) {
                                cur = cur.children[0];
                                continue;
                            }
                        }

                        // slideInBox writes the contact into to itself, so each hit shortens the
                        // sweep that the following actors are tested against; candidateMove
                        // receives the normal.
                        if (this.slideInBox(from, to, this.sweepVec, this.candidateMove, cur.worldBounds, bounds) != 0) {
                            hits[0] = cur;
                            result = 1;
                            hitPos.copyFrom(this.candidateMove);
                        }

                        cur = cur.children[0];
                    }
                }
            }
        } else {
            result = -1;
        }

        // For each layer with a node index: reuse prevIndices[k] if to fits it, else try the hit
        // actor's transform.pair[k] node when the move is longer than 2097152, else search from
        // the current index, scanning the whole layer if needed.
        if (checkIndices) {
            for (int k = 0; k < 2; k++) {
                if (indices[k] != -1) {
                    if (prevIndices != null && prevIndices[k] != -1 && this.fitsAt(to, prevIndices[k], k)) {
                        indices[k] = prevIndices[k];
                    } else {
                        if (len > 2097152 && hits[0] != null && hits[0].transform.pair[k] != -1) {
                            int saved = indices[k];
                            // Strict search covers only the pair node and its neighbours; on
                            // failure the old index is restored before the wider search.
                            indices[k] = this.findFreeAt(to, hits[0].transform.pair[k], true, k);
                            if (indices[k] != -1) {
                                continue;
                            }

                            indices[k] = saved;
                        }

                        indices[k] = this.findFreeAt(to, indices[k], false, k);
                        // No node contains to, so the sweep fails with 0 and indices[k] stays -1.
                        if (indices[k] == -1) {
                            return 0;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Axis-aligned form of intersectPlane: i holds the axis in i >> 1 and the side in its low bit,
     * so the plane is planePoint's coordinate on that axis, with distance measured as coordinate
     * minus plane for even i and plane minus coordinate for odd i. For example i = 5 means axis z
     * and distance planePoint.z - coordinate. The same 256-unit margin, strict rule and
     * interpolation apply; returns true when out was written.
     */
    public boolean clipToAxisPlane(FixedVec3 start, FixedVec3 end, int i, FixedVec3 planePoint, FixedVec3 out, boolean strict) {
        int axis = i >> 1;
        int planeVal = planePoint.components[axis];
        int dStart;
        int dEnd;
        if ((i & 1) == 0) {
            dStart = start.components[axis] - planeVal;
            dEnd = end.components[axis] - planeVal;
        } else {
            dStart = planeVal - start.components[axis];
            dEnd = planeVal - end.components[axis];
        }

        // Passes unless both ends lie more than 256 units on the same side of the plane.
        if ((dStart <= 256 || dEnd <= 256) && (dStart >= -256 || dEnd >= -256)) {
            if (strict && dStart < dEnd) {
                return false;
            } else if (Math.abs(dStart - dEnd) < 256) {
                return false;
            } else {
                int t = FixedVec3.fixedDivide(dStart, FixedVec3.fixedSubtract(dStart, dEnd));
                out.copyFrom(end);
                out.subtract(start);
                out.multiply(t);
                out.add(start);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks that pos lies in the rectangle bounds = {minU, minV, maxU, maxV} on the two axes
     * other than i >> 1, taken in axisPairs order: (y, z) for x, (z, x) for y, (x, y) for z. Edges
     * count as inside, and the coordinate on axis i >> 1 is ignored.
     */
    public boolean insideBounds(FixedVec3 pos, int i, int[] bounds) {
        int axis = i >> 1;
        if (axis == 0) {
            return pos.components[1] >= bounds[0] && pos.components[2] >= bounds[1] && pos.components[1] <= bounds[2] && pos.components[2] <= bounds[3];
        } else if (axis == 1) {
            return pos.components[2] >= bounds[0] && pos.components[0] >= bounds[1] && pos.components[2] <= bounds[2] && pos.components[0] <= bounds[3];
        } else {
            return pos.components[0] >= bounds[0] && pos.components[1] >= bounds[1] && pos.components[0] <= bounds[2] && pos.components[1] <= bounds[3];
        }
    }

    /**
     * Moves the segment from to to through one layer's node graph, starting at indices[layer]. If
     * to already fits that node it is only pushed inward; otherwise faces crossed by the segment
     * are followed node to node until to fits, or until a wall cell is reached, where to is cut
     * back to the crossing and hitPos takes that cell's animation vector. Returns -1 when to was
     * reached, 1 when a wall stopped it, and 0 when no crossing leads on or a layer loses its
     * node; with checkIndices the indices are refreshed for the final position.
     */
    public int resolveSlide(FixedVec3 from, FixedVec3 to, int[] indices, FixedVec3 hitPos, int layer, boolean checkIndices) {
        this.slideStart.copyFrom(from);
        this.slideStart.subtract(to);
        this.slideStart.length();
        if (this.fitsAt(to, indices[layer], layer)) {
            this.pushOutOfNodes(to, (short) indices[layer], layer);
            if (checkIndices) {
                for (int i = 0; i < 2; i++) {
                    if (indices[i] != -1) {
                        indices[i] = this.findFreeAt(to, indices[i], false, i);
                        if (indices[i] == -1) {
                            return 0;
                        }
                    }
                }
            }

            return -1;
        } else {
            int node = indices[layer];

            boolean foundNext;
            // walk through neighbouring nodes until the end position fits
            do {
                // Each round searches the current node's faces twice: side 0 accepts only
                // crossings into a neighbour, side 1 only wall cells, so moving on is always
                // preferred to stopping at a wall.
                foundNext = false;

                int side;
                int faceIdx;
                for (side = 0; side < 2; side++) {
                    faceIdx = 0;

                    faceLoop:
                    while (true) {
                        if (faceIdx >= this.layers[layer].meshes[node].frames.length) {
                            break;
                        }

                        boolean found = false;
                        // flags != -1 marks an axis-aligned face whose flags give the axis code
                        // for clipToAxisPlane and whose colors give its rectangle. Other faces use
                        // the node's own plane, where the strict test keeps only crossings whose
                        // fitsAt distance falls, that is moves out of the node, and the layer's
                        // shared frames and keyframes for their edges.
                        if (this.layers[layer].meshes[node].tiles[faceIdx].flags != -1) {
                            if (this.clipToAxisPlane(from, to, this.layers[layer].meshes[node].tiles[faceIdx].flags, this.layers[layer].meshes[node].frames[faceIdx], this.slideStart, true)) {
                                if (this.insideBounds(this.slideStart, this.layers[layer].meshes[node].tiles[faceIdx].flags, this.layers[layer].meshes[node].tiles[faceIdx].colors)) {
                                    found = true;
                                }
                            }
                        } else if (this.intersectPlane(from, to, this.layers[layer].meshes[node].frames[faceIdx], this.layers[layer].meshes[node].spriteFrames[faceIdx], this.slideStart, true) == 1 && this.checkPlanes(this.slideStart, this.layers[layer].frames, this.layers[layer].keyframes, this.layers[layer].meshes[node].tiles[faceIdx].indices, this.layers[layer].meshes[node].tiles[faceIdx].edges)) {
                            found = true;
                        }

                        if (!found) {
                            ++faceIdx;
                        } else {
                            // heightMap[faceIdx] lists the cells on this face; when it lists more
                            // than one, the crossing point must fall inside a cell's own region
                            // for that cell to be chosen.
                            for (int pi = 0; pi < this.layers[layer].meshes[node].heightMap[faceIdx].length; pi++) {
                                short pointIdx = this.layers[layer].meshes[node].heightMap[faceIdx][pi];
                                // On side 0 only cells with a neighbour pass, on side 1 only cells
                                // whose typeId is 32767.
                                if ((this.layers[layer].meshes[node].cells[pointIdx].typeId != 32767 || side != 0) && (this.layers[layer].meshes[node].cells[pointIdx].typeId == 32767 || side != 1)) {
                                    boolean ok;
                                    if (this.layers[layer].meshes[node].heightMap[faceIdx].length != 1) {
                                        int pad = 0;
                                        if (this.layers[layer].meshes[node].cells[pointIdx].flags != -1) {
                                            ok = this.insideBounds(this.slideStart, this.layers[layer].meshes[node].cells[pointIdx].flags, this.layers[layer].meshes[node].cells[pointIdx].colors);
                                        } else {
                                            ok = this.checkPlanes(this.slideStart, this.layers[layer].frames, this.layers[layer].keyframes, this.layers[layer].meshes[node].cells[pointIdx].indices, this.layers[layer].meshes[node].cells[pointIdx].edges);
                                        }
                                    } else {
                                        ok = true;
                                    }

                                    if (ok) {
                                        // Wall: the end is cut to the crossing point and nudged
                                        // inside the current node before the node indices are
                                        // refreshed.
                                        if (this.layers[layer].meshes[node].cells[pointIdx].typeId == 32767) {
                                            to.copyFrom(this.slideStart);
                                            hitPos.copyFrom(this.layers[layer].meshes[node].cells[pointIdx].animation);
                                            this.pushOutOfNodes(to, (short) node, layer);
                                            if (checkIndices) {
                                                indices[layer] = node;

                                                for (int k = 0; k < 2; k++) {
                                                    if (indices[k] != -1) {
                                                        indices[k] = this.findFreeAt(to, indices[k], false, k);
                                                        if (indices[k] == -1) {
                                                            return 0;
                                                        }
                                                    }
                                                }
                                            }

                                            return 1;
                                        }

                                        // Step into the neighbour and restart the face search
                                        // there; from is unchanged, so the next crossing is
                                        // measured on the same segment.
                                        node = this.layers[layer].meshes[node].cells[pointIdx].typeId;
                                        foundNext = true;
                                        break faceLoop;
                                    }
                                }
                            }

                            if (!foundNext) {
                                ++faceIdx;
                            }
                        }
                    }

                    if (foundNext) {
                        break;
                    }
                }

                // Both passes ended without a usable crossing, so the segment cannot be traced
                // further.
                if (side == 2) {
                    return 0;
                }
            } while (!this.fitsAt(to, node, layer));

            // to fits the final node: nudge it inward and refresh indices, reporting -1 for an
            // unobstructed move.
            this.pushOutOfNodes(to, (short) node, layer);
            if (checkIndices) {
                indices[layer] = node;

                for (int k = 0; k < 2; k++) {
                    if (indices[k] != -1) {
                        indices[k] = this.findFreeAt(to, indices[k], false, k);
                        if (indices[k] == -1) {
                            return 0;
                        }
                    }
                }
            }

            return -1;
        }
    }

    /**
     * Entry point for one move: resolves it against the node faces with resolveSlide, then against
     * actors with sweepNodes from wherever the slide left to. Returns 1 if either stage hit
     * something, -1 if neither did, and 0 on failure. from must fit indices[layer], and indices[0]
     * and indices[layer] must be valid node indices, otherwise to snaps back to from and 0 is
     * returned at once.
     */
    public int sweepWithRetry(FixedVec3 from, FixedVec3 to, BoundingBox bounds, int[] indices, Actor[] hits, FixedVec3 hitPos, int layer, boolean checkIndices, int mask, Actor exclude) {
        hits[0] = null;
        this.totalSweep.copyFrom(to);
        this.totalSweep.subtract(from);
        int len = this.totalSweep.length();
        // Moves under 256 units are ignored: to snaps back to from and the result is -1.
        if (len < 256) {
            to.copyFrom(from);
            return -1;
        } else {
            this.savedSweep.copyFrom(this.totalSweep);
            this.savedSweep.divide(len);

            for (int i = 0; i < 2; i++) {
                this.savedIs[i] = indices[i];
            }

            // indices[0] is checked as well as indices[layer] because sweepNodes searches layer 0
            // from it.
            if (this.savedIs[0] >= 0 && this.savedIs[0] < this.layers[0].meshes.length && this.savedIs[layer] >= 0 && this.savedIs[layer] < this.layers[layer].meshes.length) {
                if (!this.fitsAt(from, indices[layer], layer)) {
                    to.copyFrom(from);
                    return 0;
                } else {
                    int slideResult = this.resolveSlide(from, to, indices, hitPos, layer, checkIndices);
                    int retryResult;
                    // The slide's indices go to tmpIs and indices return to their starting values,
                    // so sweepNodes reuses the slide's nodes as prevIndices whenever to still fits
                    // them.
                    if (slideResult != 0) {
                        for (int i = 0; i < 2; i++) {
                            this.tmpIs[i] = indices[i];
                            indices[i] = this.savedIs[i];
                        }

                        // sweepNodes sees to as already shortened by the slide, together with the
                        // direction and length of the full move.
                        retryResult = this.sweepNodes(from, to, bounds, this.savedSweep, len, indices, this.tmpIs, hits, hitPos, checkIndices, mask, exclude);
                    } else {
                        retryResult = -1;
                    }

                    // Slide -1 with actor sweep 1 gives 1; both -1 give -1; a 0 from either stage
                    // fails the whole move.
                    if (retryResult != 0 && slideResult != 0) {
                        if (retryResult != 1 && slideResult != 1) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        // Failure undoes the move: indices and to return to their starting values
                        // and hitPos points opposite to the move direction.
                        for (int i = 0; i < 2; i++) {
                            indices[i] = this.savedIs[i];
                        }

                        to.copyFrom(from);
                        hitPos.copyFrom(this.savedSweep);
                        hitPos.multiply(-1);
                        return 0;
                    }
                }
            } else {
                to.copyFrom(from);
                return 0;
            }
        }
    }
}
