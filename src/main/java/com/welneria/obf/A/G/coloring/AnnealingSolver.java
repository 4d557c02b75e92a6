/*
 * Chooses one vertex from each group so that the selected set has a low score, using simulated
 * annealing. `initializeGraph` records a tick baseline that `createColorer` later uses to scale
 * the time limit. `createColorer` maps each group's instructions to vertices, picks a random
 * starting vertex per group, scores the selection and runs `anneal`. `anneal` calls `tryMoves`
 * once per pass, quartering the temperature each time. `selected`, `assignment`, `groupScores` and
 * `totalScore` are kept consistent incrementally by every move and undone together when a move is
 * rejected.
 */
package com.welneria.obf.A.G.coloring;

import com.welneria.layout.orient.Instruction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList;
import com.welneria.model.NodeList2;
import com.welneria.model.PathCursor;
import com.welneria.obf.graph.util.Random2;

///////////////////////////////////////////////////////////////////////////////
public class AnnealingSolver extends ColoringAllocator {

    /**
     * `candidates[ii]` lists the vertices that group `ii` may choose from, in the order its nodes
     * are iterated.
     */
    private Node2[][] candidates;
    /**
     * One chosen vertex per group; the entry stays null for a group with no candidates.
     */
    private Node2[] selected;
    /**
     * In weighted mode this holds the summed weight of edges from the group's choice to other
     * selected vertices; in mode 4 it holds the count of such neighbours.
     */
    private double[] groupScores;
    private Block[] groups;
    private NodeIntMap assignment;
    /**
     * Kept equal to `computeScore()` by the move methods' incremental updates, so it must change
     * only through them.
     */
    private double totalScore;
    private double initialTemperature = 2.5;
    private int minPasses = 3;
    private int maxPasses = 20;
    private int minSteps = 6;
    private int stepsPerGroup = 50;
    private boolean deterministic = false;
    private Random2 random;
    private long startTime;
    /**
     * `Integer.MAX_VALUE` is the sentinel for no limit; `createColorer` compares against it
     * exactly.
     */
    private long timeLimit = Integer.MAX_VALUE;
    private long timeBudget;
    private int startTicks;
    private static final boolean DEBUG = false;
    private static final boolean TRACE = false;
    private static final boolean VERBOSE = false;

    ///////////////////////////////////////////////////////////////////////////
    public boolean isDeterministic() {
        return deterministic;
    }
    ///////////////////////////////////////////////////////////////////////////

    public void setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
    }

    ///////////////////////////////////////////////////////////////////////////
    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    ///////////////////////////////////////////////////////////////////////////
    public long getTimeLimit() {
        return timeLimit;
    }

    ///////////////////////////////////////////////////////////////////////////
    private boolean withinTimeBudget() {
        // The comparison is strict, so elapsed time equal to the budget still counts as within it.
        if (System.currentTimeMillis() - startTime > timeBudget) {
            return false;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    void initializeGraph(Block[] groups) {
        super.initializeGraph(groups);
        // Baseline for the tick ratio in `createColorer`, so this must run first.
        this.startTicks = workspace.ticks();
    }

    ///////////////////////////////////////////////////////////////////////////
    NodeList createColorer(Block[] groups) {
        if (timeLimit == Integer.MAX_VALUE) {
            timeBudget = Integer.MAX_VALUE;
        }
        else {
            // The limit is stretched by how many ticks have accrued since `initializeGraph`; e.g.
            // 100 ticks then, 150 now and a 1000 ms limit give a 1500 ms budget.
            double consumedRatio = (double) workspace.ticks() / (double) startTicks;
            this.timeBudget = (long) (timeLimit * consumedRatio);
        }
        // The clock starts only after the budget is fixed, so setup below is charged against it.
        startTime = System.currentTimeMillis();

        this.groups = groups;
        buildCandidates();
        this.selected = new Node2[groups.length];
        this.assignment = workspace.acquire();
        this.random = isDeterministic() ? new Random2(11L) : new Random2();
        // A true result means no group had any candidate, and an empty list is returned without
        // annealing.
        if (initialAssign(selected)) {
            return new NodeList();
        }
        totalScore = 0;
        groupScores = new double[groups.length];
        // Needs `selected` and `assignment` filled in by `initialAssign`, since only neighbours
        // already marked are counted.
        totalScore = computeScore();
        anneal(selected);
        NodeList selectedNodes = new NodeList();
        for (int ii = 0; ii < selected.length; ii++) {
            // Null slots from empty groups are skipped, so the list can be shorter than `groups`.
            if (selected[ii] != null) {
                selectedNodes.add(selected[ii]);
            }
        }
        workspace.release(assignment);
        return selectedNodes;
    }

    ///////////////////////////////////////////////////////////////////////////
    private void buildCandidates() {
        this.candidates = new Node2[groups.length][];
        for (int ii = 0; ii < groups.length; ii++) {
            NodeList2 cand = groups[ii].nodes();
            candidates[ii] = new Node2[cand.size()];
            int candi = 0;
            for (PathCursor pc = cand.iterator(); pc.hasNext(); pc.advance()) {
                Instruction ha = (Instruction) pc.next();
                // The instruction is translated to its vertex through `nodeToVertex`; the array is
                // sized from `cand.size()`, so every slot is filled.
                Node2 y = (Node2) nodeToVertex.get(ha);
                candidates[ii][candi++] = y;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private boolean initialAssign(Node2[] selected) {
        // Despite its name, the flag stays true only if every group is empty, including when there
        // are no groups.
        boolean anyEmpty = true;
        for (int ii = 0; ii < groups.length; ii++) {
            if (candidates[ii].length == 0) {
                continue;
            }
            anyEmpty = false;
            int ci = random.nextInt(candidates[ii].length);
            selected[ii] = candidates[ii][ci];
            assignment.setSelected(selected[ii], true);
        }
        return anyEmpty;
    }

    ///////////////////////////////////////////////////////////////////////////
    private double nodeCost(Node2 node) {
        double nodeCost = 0;
        Instruction ha = (Instruction) nodeMap.get(node);
        // Mode 4 adds a flat 1 for a positively weighted instruction, so e.g. penalty 0.25 and
        // weight 3 give 1 + 0.75 = 1.75.
        if (ha.weight() > 0 && this.mode() == 4) {
            nodeCost++;
        }
        nodeCost += 1 - penalty(ha);
        return nodeCost;
    }

    ///////////////////////////////////////////////////////////////////////////
    private double computeScore() {
        double total = 0;
        for (int ii = 0; ii < groups.length; ii++) {
            groupScores[ii] = 0;
            Node2 s = selected[ii];
            if (s != null) {
                for (EdgeCursor ec = s.edges(); ec.hasNext(); ec.advance()) {
                    Edge edge = ec.edge();
                    Node2 neighbor = edge.other(s);
                    if (assignment.isAssigned(neighbor)) {
                        if (mode() != 4) {
                            // Each edge between two selected vertices is seen from both endpoints,
                            // so it adds twice its weight to `total`; the swap step's `2.0 *
                            // weight` relies on this.
                            double weight = weights.weightOf(edge) * getWeightFactor();
                            groupScores[ii] += weight;
                            total += weight;
                        }
                        else {
                            groupScores[ii]++;
                        }
                    }
                }
                // In mode 4, a group adds 1 to the total when it has any selected neighbour,
                // however many.
                if (groupScores[ii] > 0 && mode() == 4) {
                    total++;
                }
                total += nodeCost(selected[ii]);
            }
        }
        return total;
    }

    ///////////////////////////////////////////////////////////////////////////
    private void anneal(Node2[] selected) {

        double temperature = initialTemperature;
        int pass = 0;
        boolean stillMoving = true;

        // Passes stop once one brings no strict improvement; the time check can be overridden only
        // until `minPasses` passes are done.
        while (stillMoving && (withinTimeBudget() || pass < minPasses)) {

            stillMoving = tryMoves(selected, temperature, groups.length);
            // Temperatures run 2.5, 0.625, 0.15625, …, so late passes almost never accept a worse
            // score.
            temperature *= 0.25;
            ++pass;

            // Checked after the increment, so at most `maxPasses + 1` passes run.
            if (pass > maxPasses) {
                stillMoving = false;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private boolean trySwapMoves(Node2[] selected, double temperature, int colorCount) {

        boolean moved = false;
        int nSteps = 0;

        // Try random swaps.
        while (nSteps < stepsPerGroup * colorCount && (withinTimeBudget() || nSteps < minSteps)) {

            ++nSteps;

            int ci = random.nextInt(colorCount);
            int candSize = candidates[ci].length;
            // Groups with zero or one candidate use up a step without changing anything.
            if (candSize <= 1) {
                continue;
            }

            // The draw may pick the current vertex; then the two edge loops cancel and `diff` is
            // 0.
            int ui = random.nextInt(candidates[ci].length);

            Node2 x = selected[ci];
            Node2 u = candidates[ci][ui];

            selected[ci] = u;
            assignment.setSelected(x, false);
            assignment.setSelected(u, true);

            double saveTotalScore = totalScore;
            double saveGroupScore = groupScores[ci];

            // The selection is changed before the edge loops run, so the neighbour checks below
            // see `u` selected and `x` not.
            totalScore = totalScore - nodeCost(x) + nodeCost(u);

            for (EdgeCursor ec = x.edges(); ec.hasNext(); ec.advance()) {
                Edge edge = ec.edge();
                Node2 xn = edge.other(x);
                if (assignment.isAssigned(xn)) {
                    int other = colorIndex.get(xn);
                    // Edges to the group's own slot are skipped, because only cross-group pairs
                    // enter the score.
                    if (other == ci) {
                        continue;
                    }
                    double weight = weights.weightOf(edge) * getWeightFactor();
                    // Removing `x` takes its weight away from both endpoint groups and twice from
                    // the total, matching how `computeScore` counts each edge.
                    groupScores[other] -= weight;
                    groupScores[ci] -= weight;
                    totalScore -= 2.0 * weight;
                }
            }

            for (EdgeCursor ec = u.edges(); ec.hasNext(); ec.advance()) {
                Edge edge = ec.edge();
                Node2 xn = edge.other(u);
                if (assignment.isAssigned(xn)) {
                    int other = colorIndex.get(xn);
                    if (other == ci) {
                        continue;
                    }
                    double weight = weights.weightOf(edge) * getWeightFactor();
                    groupScores[other] += weight;
                    groupScores[ci] += weight;
                    totalScore += 2.0 * weight;
                }
            }

            double diff = totalScore - saveTotalScore;
            // Improvements and ties are always kept; a worse score is undone with probability 1 −
            // exp(−diff/T), e.g. diff 1 at T 2.5 gives about 0.33.
            if (diff > 0 && random.nextDouble() < 1 - Math.exp(-diff / temperature)) {
                totalScore = saveTotalScore;
                assignment.setSelected(x, true);
                assignment.setSelected(u, false);
                selected[ci] = x;
                // The total and this group's entry come back from the saved copies, but other
                // groups' entries must be recomputed by reversing the deltas below.
                groupScores[ci] = saveGroupScore;
                for (EdgeCursor ec = x.edges(); ec.hasNext(); ec.advance()) {
                    Edge edge = ec.edge();
                    Node2 xn = edge.other(x);
                    if (assignment.isAssigned(xn)) {
                        int other = colorIndex.get(xn);
                        if (other == ci) {
                            continue;
                        }
                        double weight = weights.weightOf(edge) * getWeightFactor();
                        groupScores[other] += weight;
                    }
                }

                for (EdgeCursor ec = u.edges(); ec.hasNext(); ec.advance()) {
                    Edge edge = ec.edge();
                    Node2 xn = edge.other(u);
                    if (assignment.isAssigned(xn)) {
                        int other = colorIndex.get(xn);
                        if (other == ci) {
                            continue;
                        }
                        double weight = weights.weightOf(edge) * getWeightFactor();
                        groupScores[other] -= weight;
                    }
                }
            }

            // Only a strict decrease counts, which is what keeps `anneal` looping.
            if (saveTotalScore > totalScore) {
                moved = true;
            }
        }

        return moved;
    }

    ///////////////////////////////////////////////////////////////////////////
    boolean tryMoves(Node2[] selected, double temperature, int colorCount) {

        // Every mode except 4 uses weighted edge scoring; mode 4 counts conflicting neighbours
        // instead.
        if (mode() != 4) {
            return trySwapMoves(selected, temperature, colorCount);
        }

        boolean moved = false;
        int nSteps = 0;

        // Try random swaps.
        while (nSteps < stepsPerGroup * colorCount && (withinTimeBudget() || nSteps < minSteps)) {

            int ci = random.nextInt(colorCount);
            int candSize = candidates[ci].length;
            // An empty group does not count as a step.
            if (candSize == 0) {
                continue;
            }
            int ui = random.nextInt(candidates[ci].length);

            // The random index is drawn before this test, so single-candidate groups still consume
            // a random value.
            if (candidates[ci].length == 1) {
                ++nSteps;
                continue;
            }

            Node2 x = selected[ci];
            Node2 u = candidates[ci][ui];

            selected[ci] = u;
            assignment.setSelected(x, false);
            assignment.setSelected(u, true);

            double saveTotalScore = totalScore;
            double saveGroupScore = groupScores[ci];

            totalScore = totalScore - nodeCost(x) + nodeCost(u);

            for (NodeIterator i = x.neighbors(); i.hasNext(); i.advance()) {
                Node2 xn = i.node();

                // The `xn != x` test ignores a vertex listed as its own neighbour.
                if (assignment.isAssigned(xn) && xn != x) {
                    int other = colorIndex.get(xn);
                    if (other == ci) {
                        continue;
                    }
                    --groupScores[other];
                    // A neighbour group whose count falls to 0 loses its conflict flag, lowering
                    // the total by 1; e.g. a group with count 1 whose only selected neighbour was
                    // `x`.
                    if (groupScores[other] == 0) {
                        --totalScore;
                    }
                }
            }

            double selectedGroupScore = 0;
            for (NodeIterator i = u.neighbors(); i.hasNext(); i.advance()) {
                Node2 un = i.node();
                if (assignment.isAssigned(un) && un != u) {
                    int other = colorIndex.get(un);
                    if (other == ci) {
                        continue;
                    }
                    ++groupScores[other];
                    ++selectedGroupScore;
                    // A neighbour group whose count rises to 1 gains a conflict flag.
                    if (groupScores[other] == 1) {
                        ++totalScore;
                    }
                }
            }
            groupScores[ci] = selectedGroupScore;

            // The moved group's own flag is updated from its old and new counts.
            if (saveGroupScore == 0 && selectedGroupScore > 0) {
                totalScore++;
            }
            if (saveGroupScore > 0 && selectedGroupScore == 0) {
                totalScore--;
            }

            double diff = totalScore - saveTotalScore;
            if (diff > 0 && random.nextDouble() < 1 - Math.exp(-diff / temperature)) {
                totalScore = saveTotalScore;
                assignment.setSelected(x, true);
                assignment.setSelected(u, false);
                selected[ci] = x;
                // Other groups' counts are reversed by adding back `x`'s neighbours and removing
                // `u`'s; the total needs no recount because it is restored directly.
                groupScores[ci] = saveGroupScore;
                for (NodeIterator i = x.neighbors(); i.hasNext(); i.advance()) {
                    Node2 xn = i.node();
                    int other = colorIndex.get(xn);
                    if (other == ci) {
                        continue;
                    }
                    if (assignment.isAssigned(xn)) {
                        ++groupScores[other];
                    }
                }
                for (NodeIterator i = u.neighbors(); i.hasNext(); i.advance()) {
                    Node2 un = i.node();
                    int other = colorIndex.get(un);
                    if (other == ci) {
                        continue;
                    }
                    if (assignment.isAssigned(un)) {
                        --groupScores[other];
                    }
                }
            }

            if (saveTotalScore > totalScore) {
                moved = true;
            }

            // Unlike the weighted path, the step is counted at the end, after the move is either
            // kept or undone.
            ++nSteps;
        }

        return moved;
    }
}
