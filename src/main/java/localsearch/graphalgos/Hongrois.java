/*
 * Solves a minimum-cost assignment of rows to columns of an integer matrix with the Hungarian
 * method, keeping row potentials d and column potentials V. A constructor copies the matrix, and
 * one of them first shuffles its rows with the solution space's random source. solve() then
 * subtracts row minima (and column minima when square), greedily matches zeros, and grows
 * alternating trees from unmatched rows until each row has a column. Results are read afterwards
 * through affectation and cost; getAffectedTask undoes the shuffle, getSimpleAffectedTask does
 * not. solve() overwrites costs with reduced costs, so a second call works on that altered matrix.
 */
package localsearch.graphalgos;

import java.util.ArrayList;
import java.util.Collections;

import localsearch.SolutionSpace;

public class Hongrois  {

    protected int rowNb;
    protected int colNb;
    protected int[][] costs;
    /**
     * affectation[row] is the column chosen for a row of costs, indexed in shuffled order, and is
     * filled from colMate at the end of solve.
     */
    protected int[] affectation;
    protected int cost;
    /**
     * permutation.get(i) is the row of costs that holds input row i; it stays null with the
     * unshuffled constructor.
     */
    protected ArrayList<Integer> permutation;

    /**
     * Row i of mat is copied into costs[permutation.get(i)], so with permutation [2,0,1] input row
     * 0 lands in row 2; mat needs at least one row, and no row may be longer than mat[0] or
     * arraycopy throws.
     */
    public Hongrois(int[][] mat, SolutionSpace space) {
        rowNb=mat.length;
        colNb=mat[0].length;
        costs=new int[rowNb][colNb];
        permutation=new ArrayList<Integer>();
        for(int i=0;i<mat.length;i++)
            permutation.add(i);
        Collections.shuffle(permutation, space.rand);
        for(int i=0;i<mat.length;i++) {
            int pi=permutation.get(i);
            System.arraycopy(mat[i], 0, costs[pi], 0, mat[i].length);
        }
        affectation=new int[rowNb];
    }


    /**
     * Copies mat unchanged and leaves permutation null, so only getSimpleAffectedTask may be used
     * after solving.
     */
    public Hongrois(int[][] mat) {
        rowNb=mat.length;
        colNb=mat[0].length;
        costs=new int[rowNb][colNb];
        for(int i=0;i<mat.length;i++) {
            System.arraycopy(mat[i], 0, costs[i], 0, mat[i].length);
        }
        affectation=new int[rowNb];
    }

    @Override
    public String toString() {
        StringBuffer buf=new StringBuffer();
        for(int[] cost:costs){
            for(int c:cost){
                buf.append(c + " \t\t");
            }
            buf.append("\n");
        }
        return buf.toString();
    }

    public void solve(){
        // colMate[row] and rowMate[col] hold the current matching (-1 when free), slk[col] is the
        // smallest reduced cost from any tree row to col with slackRow the row giving it,
        // parentRow links tree columns back to the row that reached them, and unchosenRow is the
        // queue of tree rows of length t.
        int[] colMate=new int[rowNb];
        int[] unchosenRow=new int[rowNb];
        int[] d=new int[rowNb];
        int[] slackRow=new int[colNb];
        int[] rowMate=new int[colNb];
        int[] parentRow=new int[colNb];
        int[] V=new int[colNb];
        int[] slk=new int[colNb];
        cost=0;
        int t=0;

        // ===============================================
        // Etape 0)  Mettre les zeros en debut de ligne
        // ===============================================
        for(int i=0; i<rowNb; i++)
            affectation[i]=-1;

        // --- Soustraction par ligne
        for(int row=0; row<rowNb; row++){
            int s = costs[row][0];
            for(int col=1; col<colNb; col++){
                if (costs[row][col]<s) s = costs[row][col];
            }
            // cost sums every subtracted minimum; for rows {3,1} and {2,4} it adds 1 and 2, giving
            // 3, which is already optimal there.
            cost+=s;
            if(s != 0)
                for(int col=0; col<colNb; col++)  costs[row][col]-=s;
        }
        // --- Soustraction par colonne, only for a square matrix: with fewer rows some columns stay
        // unassigned, so their minima are no lower bound
        for(int col=0; col<colNb && rowNb==colNb; col++){
            int s = costs[0][col];
            for(int row=1; row<rowNb; row++)
                if (costs[row][col]<s) s = costs[row][col];
            cost+=s;
            if(s != 0)
                for(int row=0; row<rowNb; row++)  costs[row][col]-=s;
        }

        // ==============================================
        // Etape 1) Trouver une affectation partielle
        // ============================================
        for(int col=0;col<colNb;col++){
            rowMate[col]=-1;
            parentRow[col]=-1;
            V[col]=0;
            slk[col]=Integer.MAX_VALUE;
        }
        // d starts at each reduced row's minimum, and a row takes the first still-free column
        // reaching it; reduced rows {2,0} and {0,2} take columns 1 and 0, leaving t at 0.
        for (int row = 0; row < rowNb; row++) {
            int s=costs[row][0];
            for(int col=1;col<colNb; col++) if(costs[row][col]<s)s=costs[row][col];
            d[row]=s;
            int col=0;
            for(;col<colNb;col++){
                if(s==costs[row][col]&&rowMate[col]<0){
                    rowMate[col]=row;
                    colMate[row]=col;
                    break;
                }
            }
            // No free column at the minimum, so the row becomes a root of the search tree.
            if(col==colNb){
                colMate[row] = -1;
                unchosenRow[t++] = row;
            }
        }

        // Each pass augments the matching by one edge, so the loop runs unmatched times.
        if(t != 0) {
            int unmatched = t;
            while (true) {
                // ================================================================
                // Etape 2) Trouver un chemin d'augmentation  avec les zeros
                // ================================================================
                int q = 0;
                int row = -1;
                int col = -1;
                search:
                while (true) {
                    while (true) {
                        if (q >= t)
                            break;
                        //Recherche dans les unchosenRows
                        row = unchosenRow[q];
                        final int dec = d[row];
                        for(col=0;col<colNb;col++){
                            if(slk[col]==0)
                                continue;
                            // del is the reduced cost of (row,col) under the potentials; columns
                            // with slk 0 are already in the tree and are skipped.
                            final int del=costs[row][col]-dec+V[col];
                            if (del < slk[col]){
                                // A tight edge to a free column ends the search with row and col
                                // as the path's last edge; a tight edge to a matched column adds
                                // it to the tree and queues its mate row.
                                if (del == 0){
                                    if (rowMate[col] < 0)
                                        break search;
                                    else{
                                        slk[col] = 0;
                                        parentRow[col] = row;
                                        unchosenRow[t++] = rowMate[col];
                                    }
                                }
                                else{
                                    slk[col] = del;
                                    slackRow[col] = row;
                                }
                            }
                        }
                        q++;
                    }

                    // ================================================================
                    // Etape 3) Trouver le min pour actualiser l'arbre de recherche
                    // ================================================================
                    int s=Integer.MAX_VALUE;
                    for(col=0;col<colNb; col++)
                        if(slk[col]!=0&&slk[col]<s)
                            s=slk[col];
                    for(q=0;q<t;q++)
                        d[unchosenRow[q]]+=s;
                    for(col=0;col<colNb;col++){
                        if(slk[col]!=0){
                            slk[col]-=s;
                            if(0==slk[col]){
                                row=slackRow[col];
                                // A newly tight free column ends the search; tree columns after
                                // it, which this loop will not reach, still get their V increase
                                // first so the potentials stay consistent.
                                if(0>rowMate[col]){
                                    for(int j=col+1;j<colNb;j++)
                                        if(0==slk[j])
                                            V[j]+=s;
                                    break search;
                                }
                                else{
                                    parentRow[col]=row;
                                    unchosenRow[t++]=rowMate[col];
                                }
                            }
                        }
                        else
                            V[col]+=s;
                    }
                }
                // ---------- Actualisation du chemin d'augmentation
                while(true) {
                    int jj=colMate[row];
                    colMate[row]=col;
                    rowMate[col]=row;
                    if (jj<0)
                        break;
                    row = parentRow[jj];
                    col=jj;
                }
                // ---------- Fin de l'actualisation
                if (--unmatched == 0)
                    break;     // arrêter si l’affectation est maximale
                //-----------
                t = 0;
                for (col=0; col < colNb; col++){
                    parentRow[col]=-1;  // reinitialisation
                    slk[col]=Integer.MAX_VALUE; // reinitialisation
                }
                for (row=0; row < rowNb; row++)
                    if (colMate[row] < 0) //si row n'est pas affectée (exposed)
                        unchosenRow[t++] = row; //ajouter row a unchosenRow
            }
        }

        //update
        for(int row=0; row<rowNb; row++) {
            for(int col=0; col<colNb; col++) {
                costs[row][col] = costs[row][col] + V[col] - d[row];
            }
        }

        //initialize results
        for(int row=0; row<rowNb; row++)
            affectation[row] = colMate[row];
        // Adds the sum of d minus the sum of V to the reduction total; in the example above d and
        // V stay 0, so cost remains 3.
        for(int row=0; row<rowNb; row++)
            cost+=d[row];
        for(int col=0; col<colNb; col++)
            cost-=V[col];
    }

    /**
     * Maps an input row through the shuffle; needs the shuffling constructor and a prior solve().
     */
    public int getAffectedTask(int resource) {
        return affectation[permutation.get(resource)];
    }

    /**
     * Indexes affectation directly, which matches the row order of the unshuffled constructor.
     */
    public int getSimpleAffectedTask(int resource) {
        return affectation[resource];
    }
    public int getCost() {
        return cost;
    }

}
