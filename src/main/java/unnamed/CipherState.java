/*
 * A plain holder of integer words that the bitsliced round classes share. They read and overwrite
 * these fields directly, so one instance carries the working state from one round step to the
 * next, and classes working on the same instance see each other's writes. It has no methods and no
 * constructor of its own. A fresh instance starts with every word at zero, and what a word means
 * is fixed only by the code that writes it.
 */
package unnamed;

/**
 * The words the bitsliced round classes (BitsliceRound, BitsliceRound2, BitslicedRound, CipherRound,
 * SboxTransform) read and rewrite in place. Each is an integer field used only with AND, OR, XOR and
 * NOT, so every bit position is an independent lane; all start at 0.
 */
final class CipherState {
    /**
     * Public and non-final so the rounds can assign them in place. Each int holds 32 lanes, and
     * because no arithmetic is ever done on them, sign and overflow never arise.
     */
    public int A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, a, aA;
    public int aB, aC, aD, aE, aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV;
    public int aW, aX, aY, aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq;
    public int ar, as, at, au, av, aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK;
    public int bL, bM, bN, bO, bP, bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf;
    public int bg, bh, bi, bj, bk, bl, bm, bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cA;
    public int cB, cC, cD, cE, cF, cG, cH, cI, cJ, cK, cL, cM, ca, cb, cc, cd, ce, cf, cg, ch, ci;
    public int cj, ck, cm, cn, co, cp, cq, cr, ct, cu, cv, cx, cy, cz, d, e, f, g, h, i, j, k, l, m;
    /**
     * The numbered w names are ordered as strings, not as numbers, so w10 and w100 come before
     * w11. A search that follows numeric order will pass them by.
     */
    public int n, o, p, q, r, s, t, u, v, w, w0, w01, w02, w03, w04, w05, w06, w07, w08, w09, w1;
    public int w10, w100, w101, w102, w103, w104, w105, w106, w107, w108, w109, w11, w110, w111;
    public int w112, w113, w114, w115, w116, w117, w118, w119, w12, w120, w121, w122, w123, w124;
    public int w125, w126, w127, w128, w129, w13, w130, w131, w132, w133, w134, w135, w136, w137;
    public int w138, w139, w14, w140, w141, w142, w143, w144, w145, w146, w147, w148, w149, w15;
    public int w150, w151, w152, w153, w154, w155, w156, w157, w158, w159, w16, w160, w161, w162;
    public int w163, w164, w165, w166, w167, w168, w169, w17, w170, w171, w172, w173, w174, w175;
    public int w176, w177, w178, w179, w18, w180, w181, w182, w19, w2, w20, w21, w22, w23, w24, w25;
    public int w26, w27, w28, w29, w3, w30, w31, w32, w33, w34, w35, w36, w37, w38, w39, w4, w40;
    public int w41, w42, w43, w44, w45, w46, w47, w48, w49, w5, w50, w51, w52, w53, w54, w55, w56;
    public int w57, w58, w59, w6, w60, w61, w62, w63, w64, w65, w66, w67, w68, w69, w70, w71, w72;
    public int w73, w74, w75, w76, w77, w78, w79, w8, w80, w81, w82, w83, w84, w85, w86, w87, w88;
    /**
     * The word* fields are separate from the short names. Names that differ only in case, such as
     * wordAa and wordAA, are distinct words.
     */
    public int w89, w9, w90, w91, w92, w93, w94, w95, w96, w97, w98, w99, wordA, wordAA, wordAB;
    public int wordAC, wordAD, wordAE, wordAG, wordAH, wordAI, wordAJ, wordAK, wordAL, wordAN;
    public int wordAO, wordAP, wordAQ, wordAR, wordAS, wordAT, wordAU, wordAV, wordAW, wordAX;
    public int wordAY, wordAZ, wordAa, wordAb, wordAc, wordAe, wordAf, wordAg, wordAh, wordAi;
    public int wordAj, wordAk, wordAl, wordAm, wordAn, wordAo, wordAp, wordAq, wordAr, wordAs;
    public int wordAt, wordAu, wordAv, wordAw, wordAx, wordAy, wordAz, wordB, wordBA, wordBB;
    public int wordBC, wordBD, wordBE, wordBF, wordBG, wordBH, wordBI, wordBJ, wordBK, wordBL;
    public int wordBM, wordBN, wordBO, wordBP, wordBQ, wordBR, wordBT, wordBU, wordBV, wordBW;
    public int wordBX, wordBY, wordBZ, wordBa, wordBb, wordBc, wordBd, wordBe, wordBg, wordBh;
    public int wordBi, wordBj, wordBk, wordBl, wordBm, wordBn, wordBo, wordBp, wordBq, wordBr;
    public int wordBs, wordBt, wordBu, wordBv, wordBw, wordBx, wordBy, wordBz, wordC, wordCb;
    public int wordCc, wordCd, wordCe, wordCf, wordCg, wordCh, wordCi, wordD, wordE, wordF, wordG;
    public int wordH, wordI, wordJ, wordK, wordL, wordN, wordO, wordP, wordQ, wordR, wordS, wordT;
    public int wordU, wordUpperA, wordUpperB, wordUpperC, wordUpperD, wordUpperF, wordUpperG;
    public int wordUpperH, wordUpperI, wordUpperJ, wordUpperK, wordUpperL, wordUpperM, wordUpperN;
    public int wordUpperO, wordUpperP, wordUpperQ, wordUpperS, wordUpperT, wordUpperV, wordUpperW;
    public int wordUpperX, wordUpperY, wordV, wordW, wordX, wordY, wordZ, x, y, z;
}
