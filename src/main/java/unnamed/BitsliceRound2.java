/*
 * Runs one fixed, branch-free network of AND, AND-NOT, OR and XOR steps over integer fields of a
 * shared CipherState. Each bit position of those fields is an independent lane, computed in
 * parallel with the others and with no carries between positions. The constructor keeps a
 * reference to the state, and processBlock rewrites its fields in place while ignoring both byte
 * arrays. Most fields are scratch values that are overwritten and reread many times, while others
 * only have a new term XOR-ed into them. The outcome therefore depends on what the state held
 * before the call and on the exact order of statements, and a second call applies the whole
 * network again on top of the first.
 */
package unnamed;

/**
 * Keeps no lane values of its own; all data lives in the CipherState passed in, so processors
 * built on the same state object all work on one set of fields.
 */
final class BitsliceRound2 implements BlockProcessor {
  /**
   * Held by reference: the constructor stores the caller's object without copying, so every write
   * made by processBlock is visible to anything else holding the same CipherState.
   */
  private CipherState state;

  /**
   * Accepts the state without a null check; a null state fails with a NullPointerException only at
   * the first field access inside processBlock.
   */
  BitsliceRound2(CipherState state)  {
    this.state = state;
  }

  // Works only on the bit lanes held in the shared state; the byte arrays are not read or written here.
  @Override
  public final void processBlock(final byte[] input, final byte[] output) {
    state.ap = state.ap & ~state.I;
    state.ap = state.bJ ^ state.ap;
    state.ap = state.bb | state.ap;
    state.ap = state.ar ^ state.ap;
    // XOR into am and then into T flips the existing bits only where the computed mask is 1, so
    // these fields accumulate rather than being replaced; applying the same mask a second time
    // would undo the flip, so each such step must run exactly once per call.
    state.am = state.ap ^ state.am;
    state.T = state.am ^ state.T;
    state.bk = state.c | state.bk;
    state.bk = state.aQ ^ state.bk;
    state.bk = state.bk | state.I;
    state.bk = state.bW ^ state.bk;
    // This value of bk is read only by the next step; bk is overwritten before it is read again.
    state.aS = state.bk ^ state.aS;
    state.aS = state.k & state.aS;
    state.aS = state.bL ^ state.aS;
    state.R = state.aS ^ state.R;
    // E changes here, and every later read of E sees the new value. The large block that follows
    // splits each lane by the updated E together with a, ak and ac, and E is changed again much
    // later, so moving code across either update changes the results.
    state.aA = state.bm ^ state.aA;
    state.E = state.aA ^ state.E;
    // aA is reassigned only after its old value has been folded into E by the two steps above;
    // doing this first would XOR the wrong term into E.
    state.aA = state.E & state.a;
    state.bm = state.ak & ~state.aA;
    state.aS = state.ak & state.aA;
    state.bL = state.ak & state.aA;
    state.bL = state.ac & ~state.bL;
    state.bk = state.ac & state.aA;
    state.bW = state.a & ~state.aA;
    // ak & ~bW is taken into aQ, am and ap before bW itself is overwritten with the same term,
    // because all of them need bW as a & ~aA; moving that overwrite up would make the copies read
    // ak & ~(ak & ~bW) instead.
    state.aQ = state.ak & ~state.bW;
    state.am = state.ak & ~state.bW;
    state.am = state.E ^ state.am;
    state.ap = state.ak & ~state.bW;
    state.ap = state.aA ^ state.ap;
    state.ap = state.ap | state.ac;
    state.bW = state.ak & ~state.bW;
    // ar and bJ were last read in the opening chains, so they are reused here as scratch; ce, ch,
    // M, be and g are only read in this stretch and keep their values through it.
    state.ar = state.E | state.ce;
    state.ar = state.ch ^ state.ar;
    state.ar = state.ar ^ state.M;
    state.bJ = state.be & ~state.E;
    state.bJ = state.bJ & state.M;
    state.bJ = state.ch ^ state.bJ;
    state.bJ = state.bJ & ~state.g;
    state.bJ = state.ar ^ state.bJ;
    state.ar = state.ce & ~state.E;
    state.ar = state.ah ^ state.ar;
    state.ar = state.ar & state.M;
    // aT = E | a starts a family of masks on the new E and a. With E = 0b1100 and a = 0b1010: E |
    // a = 0b1110, E & a (aA) = 0b1000, E & ~a (s) = 0b0100, a & ~E (bR) = 0b0010 and E ^ a =
    // 0b0110, so each lane is sorted by which of the two inputs is set.
    state.aT = state.E | state.a;
    state.aJ = state.ak & ~state.aT;
    state.aJ = state.aT ^ state.aJ;
    state.aJ = state.ac & ~state.aJ;
    state.bh = state.ak & state.aT;
    state.bh = state.E ^ state.bh;
    state.bk = state.bh ^ state.bk;
    state.bk = state.M | state.bk;
    state.bh = state.ac & state.bh;
    state.cg = state.aT | state.ac;
    // bm is folded with aT before aT is overwritten on the next step with bm ^ ac; swapping the
    // two steps would make bm read the new aT.
    state.bm = state.aT ^ state.bm;
    state.aT = state.bm ^ state.ac;
    state.s = state.E & ~state.a;
    state.bW = state.s ^ state.bW;
    state.bW = state.bW & ~state.ac;
    state.bW = state.bX ^ state.bW;
    state.bA = state.s ^ state.ak;
    state.bh = state.bA ^ state.bh;
    state.bA = state.s & ~state.ac;
    state.bA = state.bm ^ state.bA;
    state.bA = state.M | state.bA;
    state.aS = state.s ^ state.aS;
    state.bm = state.ak & state.s;
    state.bm = state.aA ^ state.bm;
    state.bm = state.ac & ~state.bm;
    state.bm = state.aS ^ state.bm;
    state.bm = state.bm & ~state.M;
    state.bm = state.aT ^ state.bm;
    // s becomes (E ^ a) ^ (ak & s), where the old s is E & ~a; aT is set to E ^ a just before it
    // is needed here, and aS and aV read it again right after.
    state.s = state.ak & state.s;
    state.aT = state.E ^ state.a;
    state.s = state.aT ^ state.s;
    state.ap = state.s ^ state.ap;
    state.ap = state.ap & ~state.M;
    state.aS = state.ak & state.aT;
    state.aS = state.aA ^ state.aS;
    state.aV = state.ak & ~state.aT;
    state.aV = state.aA ^ state.aV;
    // The first two steps leave aA equal to ai & E, since ai ^ (ai & ~E) clears exactly the bits
    // where E is 0: ai = 0b1100 and E = 0b1010 give ai & ~E = 0b0100 and aA = 0b1000. The chain
    // ends with o & ~aA.
    state.aA = state.ai & ~state.E;
    state.aA = state.ai ^ state.aA;
    state.aA = state.aA & state.M;
    state.aA = state.E ^ state.aA;
    state.aA = state.aA & ~state.g;
    state.aA = state.E ^ state.aA;
    state.aA = state.o & ~state.aA;
    // bR = a & ~E drives a further set of products with ak and ac. aV is built twice from ak & bR
    // because the first result is consumed by bL before the second overwrites it.
    state.bR = state.a & ~state.E;
    state.bO = state.ak & state.bR;
    state.ao = state.ac & ~state.bO;
    state.ao = state.am ^ state.ao;
    state.ao = state.M | state.ao;
    state.ao = state.bh ^ state.ao;
    state.bO = state.ac & state.bO;
    state.bO = state.aV ^ state.bO;
    state.aV = state.ak & state.bR;
    state.aV = state.aT ^ state.aV;
    state.bL = state.aV ^ state.bL;
    state.bL = state.M | state.bL;
    state.aV = state.ak & state.bR;
    state.aV = state.bR ^ state.aV;
    state.aV = state.ac & state.aV;
    state.aV = state.s ^ state.aV;
    state.bA = state.aV ^ state.bA;
    // U gates the term: since bA becomes ao ^ (U & bA), lanes where U is 0 leave bA equal to ao.
    state.bA = state.U & state.bA;
    state.bA = state.ao ^ state.bA;
    // br takes its XOR here, and cf, ay and bA read the new br at once; cf and ay are folded with
    // it, while bA is replaced by br | cb.
    state.br = state.bA ^ state.br;
    state.cf = state.br | state.cf;
    state.ay = state.ay & ~state.br;
    state.bA = state.br | state.cb;
    state.ao = state.ac & state.bR;
    state.ao = state.bX ^ state.ao;
    state.ao = state.ao & ~state.M;
    state.ao = state.bO ^ state.ao;
    state.ao = state.U & ~state.ao;
    state.ao = state.bm ^ state.ao;
    // j is updated by XOR, and the block that follows splits each lane by j, bE, bl and aL to
    // build masks such as s, am, bh, ci, bu and aI that are completed only after aS is computed
    // further down.
    state.j = state.ao ^ state.j;
    state.ao = state.j & state.bE;
    state.bm = state.ao & ~state.bl;
    state.bO = state.ao & ~state.bl;
    state.bH = state.ao ^ state.bH;
    state.ao = state.j & ~state.bE;
    state.bX = state.ao & ~state.bl;
    state.bX = state.ao ^ state.bX;
    state.aV = state.ao ^ state.bl;
    state.s = state.aL & ~state.aV;
    state.aT = state.aL & state.aV;
    state.aT = state.bH ^ state.aT;
    state.ao = state.ao & state.aL;
    state.ao = state.bX ^ state.ao;
    state.bX = state.bE ^ state.j;
    state.bH = state.bX & ~state.aL;
    state.bV = state.bX ^ state.bV;
    state.bh = state.aL & state.bV;
    state.am = state.aL & ~state.bV;
    state.am = state.j ^ state.am;
    // aw = bE | j, so bu = aw & ~j equals bE & ~j; for example bE = 0b1100 and j = 0b1010 give aw
    // = 0b1110 and bu = 0b0100. The same value is computed again for bV below.
    state.aw = state.bE | state.j;
    state.bu = state.aw & ~state.j;
    state.bN = state.aL | state.bu;
    state.bN = state.aV ^ state.bN;
    state.ci = state.bu ^ state.ci;
    state.bu = state.ci & state.aL;
    state.bu = state.j ^ state.bu;
    state.ci = state.ci & state.aL;
    state.bm = state.aw ^ state.bm;
    state.ci = state.bm ^ state.ci;
    state.aI = state.aw ^ state.aI;
    state.aI = state.aI & ~state.aL;
    state.bm = state.j & ~state.bl;
    state.bm = state.bE ^ state.bm;
    state.bm = state.bm & ~state.aL;
    state.bm = state.bV ^ state.bm;
    state.bV = state.bE & ~state.j;
    state.bO = state.bV ^ state.bO;
    state.s = state.bO ^ state.s;
    state.bO = state.bV & ~state.bl;
    state.bO = state.aw ^ state.bO;
    state.bh = state.bO ^ state.bh;
    state.bH = state.bO ^ state.bH;
    state.bV = state.bV & ~state.bl;
    state.bV = state.j ^ state.bV;
    // cc is XOR-ed with bV, which at this point is j ^ (bE & ~j & ~bl); bV is then reused for a
    // new term before cc is read again.
    state.cc = state.bV ^ state.cc;
    state.bV = state.j ^ state.bl;
    state.bV = state.aL | state.bV;
    state.bV = state.bX ^ state.bV;
    state.aQ = state.bR ^ state.aQ;
    state.aQ = state.ac & state.aQ;
    state.aQ = state.aS ^ state.aQ;
    state.ap = state.aQ ^ state.ap;
    // aQ and then bw are recomputed from E, M, ai and g; bw's old value is read twice in the aQ
    // chain before bw is replaced by ai & ~E.
    state.aQ = state.bw ^ state.E;
    state.aQ = state.aQ & ~state.M;
    state.aQ = state.bw ^ state.aQ;
    state.aQ = state.g | state.aQ;
    state.bw = state.ai & ~state.E;
    state.an = state.bw ^ state.an;
    state.an = state.g | state.an;
    state.aS = state.bw & state.M;
    state.aS = state.ch ^ state.aS;
    state.aS = state.g | state.aS;
    state.aS = state.bw ^ state.aS;
    state.aS = state.o & state.aS;
    state.aS = state.bJ ^ state.aS;
    // The XOR with H finishes aS, which becomes the main selector for the block that follows,
    // together with P, af and d.
    state.aS = state.aS ^ state.H;
    // ci and cc are finished against aS; cc = cc | aS below sets every lane where aS is 1 whatever
    // cc held before.
    state.ci = state.ci & ~state.aS;
    state.ci = state.bH ^ state.ci;
    // bH, bB and bc split each lane by aS and P. With aS = 0b1100 and P = 0b1010: aS & ~P =
    // 0b0100, aS & P = 0b1000, P | aS = 0b1110 and P ^ aS = 0b0110. These are then combined with
    // af and d.
    state.bH = state.aS & ~state.P;
    state.bJ = state.af & state.bH;
    state.bH = state.bH ^ state.af;
    // n takes its XOR from bH ^ af while bH still derives from aS & ~P; bH is replaced by P | aS
    // two steps later, so n must be updated first.
    state.n = state.bH ^ state.n;
    state.cc = state.cc | state.aS;
    state.bH = state.P | state.aS;
    state.bw = state.af & ~state.bH;
    state.bw = state.aS ^ state.bw;
    state.bw = state.bw & state.d;
    state.ch = state.af & state.bH;
    state.bR = state.af & ~state.bH;
    state.bX = state.d & ~state.bR;
    state.bX = state.by ^ state.bX;
    state.by = state.bH & ~state.aS;
    state.bO = state.bH ^ state.af;
    state.aw = state.d | state.bO;
    state.bB = state.bH ^ state.bB;
    state.bw = state.bB ^ state.bw;
    state.bB = state.aS & state.P;
    state.aV = state.d | state.bB;
    state.aW = state.bB ^ state.af;
    state.aW = state.aW ^ state.d;
    state.bI = state.aS & ~state.bB;
    state.bJ = state.bI ^ state.bJ;
    state.au = state.bI ^ state.au;
    state.au = state.d | state.au;
    state.au = state.af ^ state.au;
    state.bU = state.bI ^ state.bU;
    state.bI = state.d & ~state.bU;
    state.bc = state.P ^ state.aS;
    state.ch = state.bc ^ state.ch;
    state.ch = state.d | state.ch;
    state.bZ = state.af & state.bc;
    state.bZ = state.bB ^ state.bZ;
    state.bZ = state.bZ & ~state.d;
    state.bZ = state.bU ^ state.bZ;
    state.bU = state.af & state.bc;
    state.bU = state.by ^ state.bU;
    state.bU = state.d & ~state.bU;
    state.bc = state.af & ~state.bc;
    state.bc = state.bH ^ state.bc;
    state.bc = state.d | state.bc;
    state.bc = state.bR ^ state.bc;
    // aB accumulates aS, and the new aB is read at once by ch and bx.
    state.aB = state.aS ^ state.aB;
    state.ch = state.aB ^ state.ch;
    state.bx = state.aB ^ state.bx;
    state.bu = state.aS | state.bu;
    state.bu = state.ao ^ state.bu;
    // Now that aS is known, the masks left over from the j, bE, bl and aL block are completed: s,
    // am, bh and aI each have aS cleared or set before their final XOR term.
    state.ao = state.d & ~state.aS;
    state.ao = state.bJ ^ state.ao;
    state.s = state.s & ~state.aS;
    state.s = state.aT ^ state.s;
    state.am = state.am & ~state.aS;
    state.am = state.bV ^ state.am;
    state.bV = state.af & ~state.aS;
    state.bV = state.aS ^ state.bV;
    state.bU = state.bV ^ state.bU;
    state.bV = state.d | state.bV;
    state.bh = state.bh & ~state.aS;
    state.bh = state.bm ^ state.bh;
    state.aI = state.aS | state.aI;
    state.aI = state.bN ^ state.aI;
    // bN reads ah before ah is overwritten on the next step; ah, ax and be are reused as scratch
    // here only after their reads as inputs.
    state.bN = state.ax & ~state.E;
    state.bN = state.ah ^ state.bN;
    state.ah = state.bN & state.M;
    state.at = state.bN ^ state.at;
    state.bN = state.be & ~state.E;
    state.bN = state.ce ^ state.bN;
    state.ah = state.bN ^ state.ah;
    state.ah = state.g | state.ah;
    state.ax = state.ax & ~state.E;
    state.ax = state.be ^ state.ax;
    state.ax = state.ax & state.M;
    // ce is overwritten with E ^ ak only after its last read as an input a few steps above. The
    // new value feeds cg and aJ, which are then folded into bL and bk.
    state.ce = state.E ^ state.ak;
    state.cg = state.ce ^ state.cg;
    state.bL = state.cg ^ state.bL;
    state.aJ = state.ce ^ state.aJ;
    state.bk = state.aJ ^ state.bk;
    state.bk = state.U & ~state.bk;
    state.bk = state.ap ^ state.bk;
    // l accumulates a term gated by U in the same way as bA: lanes where U is 0 contribute ap
    // alone.
    state.l = state.bk ^ state.l;
    state.bk = state.E | state.ai;
    state.bk = state.aO ^ state.bk;
    state.ar = state.bk ^ state.ar;
    state.ax = state.bk ^ state.ax;
    state.ah = state.ax ^ state.ah;
    state.ax = state.E | state.ai;
    state.ax = state.w ^ state.ax;
    state.ax = state.ax & ~state.M;
    state.ax = state.g | state.ax;
    state.ax = state.ar ^ state.ax;
    state.ax = state.o & ~state.ax;
    state.ar = state.E | state.be;
    state.ar = state.M & state.ar;
    state.ar = state.bN ^ state.ar;
    state.aQ = state.ar ^ state.aQ;
    state.aA = state.aQ ^ state.aA;
    // D is updated by XOR, and aA is reused for T ^ D; the steps that follow sort lanes by T and
    // D.
    state.D = state.aA ^ state.D;
    state.aA = state.T ^ state.D;
    state.aR = state.D | state.aR;
    state.aR = state.av ^ state.aR;
    state.av = state.aR & ~state.br;
    state.aR = state.br & ~state.aR;
    state.bj = state.bj & ~state.D;
    state.bj = state.bg ^ state.bj;
    state.av = state.bj ^ state.av;
    state.I = state.av ^ state.I;
    state.aR = state.bj ^ state.aR;
    state.bT = state.aR ^ state.bT;
    state.bP = state.bP & ~state.D;
    state.bP = state.aH ^ state.bP;
    state.aH = state.bP & ~state.br;
    state.bP = state.br & ~state.bP;
    // With T = 0b1100 and D = 0b1010 this block gives aR = T & ~D = 0b0100, bg = T & D = 0b1000
    // and aQ = D & ~bg = 0b0010. bN = (D | T) & ~D lands on the same 0b0100 as aR, and bP is later
    // set to D & ~T.
    state.aR = state.T & ~state.D;
    state.bj = state.aR & ~state.L;
    state.av = state.aR & ~state.L;
    state.bg = state.T & state.D;
    state.aQ = state.D & ~state.bg;
    state.ar = state.L | state.aQ;
    state.bN = state.D | state.T;
    state.bN = state.bN & ~state.D;
    state.bd = state.D | state.bd;
    state.bd = state.bq ^ state.bd;
    state.aH = state.bd ^ state.aH;
    // ak and aa take their XOR updates here; ak was a main selector above, so any later read of ak
    // sees the changed value.
    state.ak = state.aH ^ state.ak;
    state.bP = state.bd ^ state.bP;
    state.aa = state.bP ^ state.aa;
    state.bP = state.D & ~state.T;
    state.bs = state.E ^ state.bs;
    state.aq = state.bs ^ state.aq;
    state.aq = state.aq & ~state.M;
    state.aq = state.bW ^ state.aq;
    state.aq = state.U & state.aq;
    state.aq = state.bL ^ state.aq;
    // aj is updated by XOR, and the long block that follows splits each lane by aj, p, x, F and h,
    // with N masking terms near the end before Y, bs, ac and G are updated.
    state.aj = state.aq ^ state.aj;
    state.aq = state.F | state.aj;
    state.bL = state.p & ~state.aj;
    state.bW = state.p & ~state.aj;
    state.bs = state.p & state.aj;
    state.bs = state.F & ~state.bs;
    state.bD = state.aj ^ state.bD;
    state.bd = state.aj & ~state.x;
    state.aH = state.p & state.bd;
    state.bq = state.aj & ~state.bd;
    state.bk = state.F & ~state.bq;
    state.aO = state.p & ~state.bd;
    state.aO = state.bd ^ state.aO;
    state.ap = state.aj & state.x;
    state.aJ = state.ap ^ state.p;
    state.aq = state.aJ ^ state.aq;
    state.aJ = state.aJ & state.F;
    state.ce = state.p & state.aj;
    state.cg = state.p & ~state.aj;
    state.cg = state.cg & state.F;
    state.cg = state.bK ^ state.cg;
    state.cg = state.h & ~state.cg;
    state.bK = state.p & ~state.aj;
    state.bK = state.bd ^ state.bK;
    state.bd = state.p & state.aj;
    state.bd = state.ap ^ state.bd;
    state.bm = state.bd & state.F;
    state.aT = state.bd & ~state.F;
    state.aT = state.bd ^ state.aT;
    state.aT = state.h & state.aT;
    state.aT = state.N | state.aT;
    state.bd = state.p & state.aj;
    state.bJ = state.p & ~state.aj;
    state.bJ = state.ap ^ state.bJ;
    state.bJ = state.bJ & state.F;
    state.bJ = state.bD ^ state.bJ;
    state.bJ = state.h & state.bJ;
    // bD is reused as x ^ aj only after its earlier value (aj XOR-ed into bD) has been consumed by
    // bJ; later bD becomes x & ~aj, so each reader gets whichever value was set just above it.
    state.bD = state.x ^ state.aj;
    state.bd = state.bD ^ state.bd;
    state.bd = state.bd & ~state.F;
    state.bd = state.bK ^ state.bd;
    state.ap = state.p & ~state.bD;
    state.ap = state.ap & state.F;
    state.bL = state.bD ^ state.bL;
    state.bm = state.bL ^ state.bm;
    state.bm = state.h & state.bm;
    state.bm = state.aq ^ state.bm;
    state.aJ = state.bD ^ state.aJ;
    state.bG = state.aJ ^ state.bG;
    state.aJ = state.aj & ~state.bg;
    state.bD = state.x & ~state.aj;
    state.aq = state.F & ~state.bD;
    state.aq = state.bK ^ state.aq;
    state.aq = state.h & state.aq;
    state.bW = state.bD ^ state.bW;
    state.bK = state.F & ~state.bW;
    state.bK = state.bq ^ state.bK;
    state.aq = state.bK ^ state.aq;
    state.aq = state.aq & ~state.N;
    state.aq = state.bm ^ state.aq;
    state.Y = state.aq ^ state.Y;
    state.bW = state.F & ~state.bW;
    state.bW = state.aO ^ state.bW;
    state.cg = state.bW ^ state.cg;
    state.bW = state.bD | state.aj;
    state.ce = state.bW ^ state.ce;
    state.bs = state.ce ^ state.bs;
    state.bs = state.h & state.bs;
    state.bs = state.bk ^ state.bs;
    state.bs = state.bs | state.N;
    state.bs = state.bG ^ state.bs;
    // bs ends with an XOR of C; aU, cf and aK read this finished bs further down.
    state.bs = state.bs ^ state.C;
    state.aH = state.bW ^ state.aH;
    state.ap = state.aH ^ state.ap;
    state.bJ = state.ap ^ state.bJ;
    state.bJ = state.bJ & ~state.N;
    state.bJ = state.cg ^ state.bJ;
    state.ac = state.bJ ^ state.ac;
    state.bJ = state.p & state.bD;
    state.bJ = state.bD ^ state.bJ;
    state.bJ = state.h & ~state.bJ;
    state.bJ = state.bd ^ state.bJ;
    state.aT = state.bJ ^ state.aT;
    state.G = state.aT ^ state.G;
    // be is read as an input for the last time here and rebuilt through M and g. The chain ends by
    // XOR-ing into ad, after which W and aN are cleared or masked by the new ad.
    state.be = state.be & ~state.E;
    state.be = state.ai ^ state.be;
    state.be = state.be & state.M;
    state.be = state.g | state.be;
    state.be = state.at ^ state.be;
    state.ax = state.be ^ state.ax;
    state.ad = state.ax ^ state.ad;
    state.W = state.W & ~state.ad;
    state.aN = state.ad & ~state.aN;
    state.ax = state.E | state.ai;
    state.ax = state.M & ~state.ax;
    state.an = state.ax ^ state.an;
    state.an = state.o & state.an;
    state.an = state.ah ^ state.an;
    // Z is updated by XOR, and the block after it sorts lanes by Z, f, B and br. For Z = 0b1100
    // and f = 0b1010: f | Z = 0b1110, Z & ~f = 0b0100, Z & f = 0b1000, f ^ Z = 0b0110 and f & ~Z =
    // 0b0010.
    state.Z = state.an ^ state.Z;
    state.bM = state.Z ^ state.bM;
    state.an = state.f | state.Z;
    state.ah = state.B | state.an;
    state.ah = state.br | state.ah;
    state.an = state.B | state.an;
    state.ax = state.Z & ~state.f;
    state.be = state.ax & ~state.B;
    state.at = state.ax & ~state.br;
    state.aT = state.ax ^ state.B;
    state.aT = state.aT ^ state.br;
    state.bJ = state.Z & ~state.ax;
    state.bd = state.br | state.bJ;
    state.bd = state.Z ^ state.bd;
    state.bD = state.bJ ^ state.B;
    state.bD = state.bD & ~state.br;
    state.bD = state.cb ^ state.bD;
    state.an = state.bJ ^ state.an;
    state.an = state.an & ~state.br;
    state.an = state.Z ^ state.an;
    state.bJ = state.ax & ~state.B;
    state.cb = state.B | state.ax;
    state.ay = state.cb ^ state.ay;
    state.cb = state.Z & ~state.B;
    state.cg = state.Z & state.f;
    state.ap = state.f ^ state.Z;
    state.aH = state.ap & ~state.B;
    state.aH = state.cg ^ state.aH;
    state.cf = state.aH ^ state.cf;
    state.aH = state.ap & ~state.B;
    state.aH = state.ax ^ state.aH;
    state.cb = state.ap ^ state.cb;
    state.cb = state.br | state.cb;
    state.ax = state.f & ~state.Z;
    state.cg = state.B | state.ax;
    state.cg = state.ap ^ state.cg;
    state.cb = state.cg ^ state.cb;
    state.cg = state.B | state.ax;
    state.cg = state.f ^ state.cg;
    state.bW = state.br | state.cg;
    state.at = state.cg ^ state.at;
    // ax is now f & ~Z, so cg = ax | Z equals f | Z. cg & ~B is then taken three times, because bA
    // with ah, bW and bG each need it with a different follow-up.
    state.cg = state.ax | state.Z;
    state.bG = state.cg & ~state.B;
    state.bA = state.bG ^ state.bA;
    state.ah = state.bG ^ state.ah;
    state.bG = state.cg & ~state.B;
    state.bG = state.Z ^ state.bG;
    state.bW = state.bG ^ state.bW;
    state.bG = state.cg & ~state.B;
    state.bG = state.ap ^ state.bG;
    state.bG = state.br | state.bG;
    state.bJ = state.cg ^ state.bJ;
    state.bG = state.bJ ^ state.bG;
    state.bJ = state.ax & ~state.B;
    state.bJ = state.ap ^ state.bJ;
    state.bJ = state.br | state.bJ;
    state.bJ = state.bM ^ state.bJ;
    state.be = state.ax ^ state.be;
    state.be = state.be ^ state.br;
    // b and z take new values from r, z and H, and the chain ends by XOR-ing into m; m then drives
    // the work up to its second update further down.
    state.b = state.r & ~state.b;
    state.z = state.b & ~state.z;
    state.z = state.H & ~state.z;
    state.aC = state.z ^ state.aC;
    state.aC = state.aC | state.al;
    state.aC = state.aZ ^ state.aC;
    // Lanes are now sorted by m against e, u, bQ, bi, aX and ba, with K and C masking terms; bQ
    // keeps its input value until m & bQ is taken near the end of this block.
    state.m = state.aC ^ state.m;
    state.aC = state.m & ~state.aX;
    state.aC = state.aC & ~state.K;
    state.aZ = state.m & state.e;
    state.aZ = state.u ^ state.aZ;
    state.z = state.e ^ state.m;
    state.H = state.m & ~state.bi;
    state.H = state.bi ^ state.H;
    state.H = state.H | state.K;
    state.b = state.m & state.e;
    state.b = state.as ^ state.b;
    state.as = state.m & ~state.bQ;
    state.as = state.bi ^ state.as;
    state.r = state.as | state.K;
    state.r = state.z ^ state.r;
    state.as = state.as | state.K;
    state.as = state.b ^ state.as;
    state.as = state.C | state.as;
    state.b = state.m & ~state.u;
    state.b = state.aU ^ state.b;
    state.H = state.b ^ state.H;
    state.ba = state.m & state.ba;
    state.ba = state.K | state.ba;
    state.b = state.m & ~state.e;
    state.b = state.bQ ^ state.b;
    state.ba = state.b ^ state.ba;
    state.as = state.ba ^ state.as;
    state.bz = state.m & ~state.bz;
    state.bz = state.aX ^ state.bz;
    state.aC = state.bz ^ state.aC;
    state.bz = state.m & ~state.bQ;
    state.bz = state.bz & ~state.K;
    state.bz = state.aZ ^ state.bz;
    state.bz = state.bz & ~state.C;
    state.bz = state.r ^ state.bz;
    state.bQ = state.m & state.bQ;
    state.bQ = state.bi ^ state.bQ;
    state.az = state.bQ ^ state.az;
    state.az = state.C | state.az;
    state.az = state.H ^ state.az;
    state.H = state.ag & ~state.az;
    state.H = state.as ^ state.H;
    // al is updated by XOR and drives the block that follows together with F, N, ad and V; H
    // serves purely as scratch from here on.
    state.al = state.H ^ state.al;
    state.H = state.F & ~state.al;
    state.bi = state.N & ~state.H;
    state.r = state.H ^ state.N;
    state.r = state.r & ~state.ad;
    state.aZ = state.N & state.H;
    state.aZ = state.aZ & ~state.ad;
    state.aZ = state.H ^ state.aZ;
    state.aX = state.F & ~state.H;
    state.ba = state.N & ~state.aX;
    state.ba = state.aX ^ state.ba;
    state.aX = state.N & ~state.aX;
    state.aX = state.ad | state.aX;
    state.b = state.N & ~state.H;
    // aU = al ^ F, which N & aU and N & ~aU split further; W reads aU before aU is rebuilt from al
    // & F.
    state.aU = state.al ^ state.F;
    state.z = state.N & state.aU;
    state.z = state.H ^ state.z;
    state.bM = state.N & state.aU;
    state.ap = state.aU ^ state.N;
    state.ap = state.ap & ~state.ad;
    state.bi = state.aU ^ state.bi;
    state.aX = state.bi ^ state.aX;
    state.aU = state.N & ~state.aU;
    state.aU = state.H ^ state.aU;
    state.W = state.aU ^ state.W;
    state.W = state.V & ~state.W;
    state.aU = state.al & state.F;
    state.aU = state.N & state.aU;
    state.aU = state.F ^ state.aU;
    state.aU = state.ad | state.aU;
    state.H = state.N & ~state.al;
    state.aU = state.H ^ state.aU;
    state.bu = state.al & ~state.bu;
    state.bu = state.am ^ state.bu;
    // m and E take their second XOR updates here; E was the selector for the opening block, so any
    // E read after this point differs from the one used there.
    state.m = state.bu ^ state.m;
    state.ci = state.ci & ~state.al;
    state.ci = state.aI ^ state.ci;
    state.E = state.ci ^ state.E;
    state.ci = state.al | state.F;
    state.bo = state.ci ^ state.bo;
    state.bu = state.ad & ~state.bo;
    state.bu = state.ba ^ state.bu;
    state.bu = state.V & ~state.bu;
    state.bo = state.ad | state.bo;
    state.am = state.ad & ~state.ci;
    state.am = state.bi ^ state.am;
    state.am = state.V & state.am;
    state.bi = state.N & state.al;
    state.bh = state.al & ~state.bh;
    state.bh = state.aI ^ state.bh;
    state.A = state.bh ^ state.A;
    state.bh = state.Y & state.A;
    state.aI = state.I ^ state.A;
    state.H = state.I & state.A;
    state.cg = state.I & ~state.A;
    state.bk = state.A | state.cg;
    state.ce = state.A & ~state.I;
    state.aO = state.A | state.I;
    state.aq = state.N & ~state.al;
    state.aq = state.al ^ state.aq;
    state.bm = state.aq & ~state.ad;
    state.cc = state.al & state.cc;
    state.cc = state.s ^ state.cc;
    // O is updated by XOR with cc, which here is s ^ (al & cc).
    state.O = state.cc ^ state.O;
    state.bt = state.al ^ state.bt;
    state.aN = state.bt ^ state.aN;
    state.ap = state.bt ^ state.ap;
    state.ap = state.V & state.ap;
    state.ap = state.aN ^ state.ap;
    state.aN = state.al & ~state.F;
    state.bM = state.aN ^ state.bM;
    state.r = state.bM ^ state.r;
    state.W = state.r ^ state.W;
    state.bv = state.aN ^ state.bv;
    state.bv = state.bv & ~state.ad;
    state.bv = state.z ^ state.bv;
    state.bv = state.V & state.bv;
    state.bv = state.aZ ^ state.bv;
    state.bv = state.aL | state.bv;
    state.bi = state.aN ^ state.bi;
    state.bi = state.V & ~state.bi;
    state.bi = state.aX ^ state.bi;
    state.bv = state.bi ^ state.bv;
    // i is XOR-ed with bi ^ bv, where bv = aL | bv sets bv to 1 in every lane where aL is 1 before
    // bi is added.
    state.i = state.bv ^ state.i;
    state.bv = state.N & state.aN;
    state.bv = state.aN ^ state.bv;
    state.bv = state.bv & ~state.ad;
    state.bv = state.ci ^ state.bv;
    state.bu = state.bv ^ state.bu;
    state.bu = state.bu & ~state.aL;
    state.bu = state.W ^ state.bu;
    state.bu = state.bu ^ state.ag;
    state.b = state.aN ^ state.b;
    state.bm = state.b ^ state.bm;
    state.am = state.bm ^ state.am;
    state.aN = state.F | state.aN;
    state.bm = state.aN ^ state.N;
    state.bm = state.bm & ~state.ad;
    state.bm = state.aq ^ state.bm;
    state.bm = state.V & ~state.bm;
    state.bm = state.aU ^ state.bm;
    state.bm = state.aL | state.bm;
    state.bm = state.ap ^ state.bm;
    // ai is updated by XOR, and the next steps split it against E. bm = (E | ai) ^ ai equals E &
    // ~ai: E = 0b1100 and ai = 0b1010 give 0b1110 ^ 0b1010 = 0b0100. ap, aq and W each take ai &
    // ~E.
    state.ai = state.bm ^ state.ai;
    state.bm = state.E | state.ai;
    state.bm = state.ai ^ state.bm;
    state.ap = state.ai & ~state.E;
    state.aU = state.ai & ~state.bs;
    state.aq = state.ai & ~state.E;
    state.b = state.E | state.ai;
    state.W = state.ai & ~state.E;
    state.aN = state.N & state.aN;
    state.aN = state.ci ^ state.aN;
    state.bo = state.aN ^ state.bo;
    state.bo = state.V & state.bo;
    state.aN = state.ad | state.aN;
    state.aN = state.ba ^ state.aN;
    state.bo = state.aN ^ state.bo;
    state.bo = state.bo & ~state.aL;
    state.bo = state.am ^ state.bo;
    // k is XOR-ed here; bo has its lanes cleared where aL is 1 just before, so those lanes
    // contribute am alone.
    state.k = state.bo ^ state.k;
    state.az = state.az & ~state.ag;
    state.az = state.as ^ state.az;
    // az = az & ~ag followed by as ^ az leaves az equal to as in lanes where ag is 1. After ab
    // takes the XOR, lanes are sorted by ab, D, T, L, aj and h.
    state.ab = state.az ^ state.ab;
    state.az = state.D ^ state.ab;
    state.az = state.az & ~state.L;
    state.as = state.ab & state.bg;
    state.as = state.as & ~state.L;
    state.bo = state.ab & state.bP;
    state.bo = state.aA ^ state.bo;
    state.bo = state.bo & ~state.L;
    state.am = state.ab & state.aA;
    state.am = state.aA ^ state.am;
    state.aN = state.ab & ~state.D;
    state.aN = state.aN & state.L;
    state.ba = state.ab & ~state.T;
    state.bj = state.ba ^ state.bj;
    state.bj = state.aj & state.bj;
    state.ba = state.ab & ~state.T;
    state.ba = state.aQ ^ state.ba;
    state.bo = state.ba ^ state.bo;
    state.bj = state.bo ^ state.bj;
    state.bj = state.bj | state.h;
    state.bo = state.aR ^ state.ab;
    state.bo = state.bo ^ state.L;
    state.ba = state.ab & ~state.D;
    state.ba = state.D ^ state.ba;
    state.ci = state.ba & ~state.L;
    state.ci = state.aA ^ state.ci;
    state.ba = state.L | state.ba;
    state.ba = state.ab ^ state.ba;
    state.ba = state.aj & state.ba;
    state.ba = state.ci ^ state.ba;
    state.bj = state.ba ^ state.bj;
    // c is updated by XOR and then compared with bT, cg, ce and aI. bj, ba and bv each take c &
    // ~bT, and bv ends as c ^ (c & ~bT), which equals c & bT.
    state.c = state.bj ^ state.c;
    state.bj = state.c & ~state.bT;
    state.ba = state.c & ~state.bT;
    state.ci = state.cg & state.c;
    state.ci = state.k | state.ci;
    state.bv = state.c & ~state.bT;
    state.bv = state.c ^ state.bv;
    state.bi = state.aI & ~state.c;
    state.aX = state.c & ~state.ce;
    state.aX = state.aX & ~state.k;
    state.aZ = state.ab & ~state.D;
    state.aZ = state.bg ^ state.aZ;
    state.av = state.aZ ^ state.av;
    state.av = state.aj & state.av;
    state.aZ = state.ab & state.bg;
    state.aZ = state.aA ^ state.aZ;
    state.z = state.ab & state.T;
    state.aN = state.z ^ state.aN;
    state.aN = state.aj & state.aN;
    state.aN = state.as ^ state.aN;
    state.aN = state.h | state.aN;
    state.z = state.L | state.z;
    state.z = state.am ^ state.z;
    state.av = state.z ^ state.av;
    state.aR = state.ab & state.aR;
    state.aR = state.D ^ state.aR;
    state.ar = state.aR ^ state.ar;
    state.ar = state.aj & ~state.ar;
    state.bP = state.bP ^ state.ab;
    state.aR = state.ab & ~state.bg;
    state.aR = state.bN ^ state.aR;
    state.aR = state.L & ~state.aR;
    state.aR = state.aZ ^ state.aR;
    state.aJ = state.aR ^ state.aJ;
    state.aN = state.aJ ^ state.aN;
    // e is updated by XOR, and the following steps sort lanes by e, A and Y; bN = e & ~A leads to
    // z = e & ~bN, which equals e & A.
    state.e = state.aN ^ state.e;
    state.aN = state.m & state.e;
    state.aJ = state.e & state.A;
    state.aR = state.Y & state.aJ;
    state.bh = state.aJ ^ state.bh;
    state.bN = state.e & ~state.A;
    state.z = state.e & ~state.bN;
    state.am = state.Y & ~state.z;
    state.as = state.Y & ~state.bN;
    state.r = state.Y & state.bN;
    state.bM = state.Y & state.bN;
    state.bt = state.Y & state.bN;
    state.bt = state.A ^ state.bt;
    state.aR = state.bN ^ state.aR;
    state.cc = state.Y & state.bN;
    // as, r, bM, bt, aR and cc all read bN before it is overwritten with Y & ~bN, so every one of
    // those reads has to come first.
    state.bN = state.Y & ~state.bN;
    state.bN = state.A ^ state.bN;
    state.s = state.Y & ~state.e;
    state.s = state.e ^ state.s;
    state.bK = state.A ^ state.e;
    state.as = state.bK ^ state.as;
    state.bq = state.Y & ~state.bK;
    state.bq = state.aJ ^ state.bq;
    state.aJ = state.Y & state.bK;
    state.aJ = state.z ^ state.aJ;
    state.z = state.A | state.e;
    state.cc = state.z ^ state.cc;
    state.am = state.z ^ state.am;
    state.bL = state.Y & ~state.e;
    state.bL = state.bK ^ state.bL;
    state.aB = state.Y & ~state.e;
    state.aB = state.z ^ state.aB;
    state.z = state.A & ~state.e;
    state.bR = state.Y & state.z;
    state.bM = state.z ^ state.bM;
    state.bH = state.z | state.e;
    state.by = state.Y & state.bH;
    state.by = state.bK ^ state.by;
    state.bB = state.Y & state.bH;
    state.bB = state.A ^ state.bB;
    state.bY = state.ab & ~state.aQ;
    state.bY = state.aA ^ state.bY;
    state.bY = state.L | state.bY;
    state.bY = state.aZ ^ state.bY;
    state.ar = state.bY ^ state.ar;
    state.ar = state.ar & ~state.h;
    state.ar = state.av ^ state.ar;
    // q is updated, and ar = G ^ (q & ~G) equals G | q: with q = 0b1100 and G = 0b1010, q & ~G =
    // 0b0100 and ar = 0b1110.
    state.q = state.ar ^ state.q;
    state.ar = state.q & ~state.G;
    state.ar = state.G ^ state.ar;
    state.av = state.q & ~state.G;
    state.bY = state.G ^ state.q;
    state.aZ = state.q & state.G;
    state.aQ = state.ab & ~state.aQ;
    state.aQ = state.bg ^ state.aQ;
    state.az = state.aQ ^ state.az;
    state.aQ = state.aj & ~state.az;
    state.aQ = state.bo ^ state.aQ;
    state.az = state.aj & state.az;
    state.bo = state.T ^ state.ab;
    state.bo = state.bo & ~state.L;
    state.bo = state.bP ^ state.bo;
    state.az = state.bo ^ state.az;
    state.az = state.az & ~state.h;
    state.az = state.aQ ^ state.az;
    // w is updated by XOR and combined with ai and E. az is rebuilt several times, and W, aQ, bg
    // and ae each read it before the next overwrite.
    state.w = state.az ^ state.w;
    state.az = state.ai | state.w;
    state.W = state.az ^ state.W;
    state.aQ = state.az & ~state.ai;
    state.aQ = state.E | state.aQ;
    state.bo = state.w & state.ai;
    state.bP = state.E | state.bo;
    state.bP = state.az ^ state.bP;
    state.bg = state.E | state.bo;
    state.aA = state.ai & ~state.bo;
    state.bC = state.aA ^ state.E;
    state.aq = state.w ^ state.aq;
    state.aE = state.w ^ state.ai;
    state.aD = state.E | state.aE;
    state.aD = state.bo ^ state.aD;
    state.aY = state.aE & ~state.E;
    state.aY = state.az ^ state.aY;
    state.az = state.w & ~state.ai;
    state.bg = state.az ^ state.bg;
    state.ae = state.az & ~state.E;
    state.ae = state.ai ^ state.ae;
    state.bp = state.az & ~state.E;
    state.az = state.az & ~state.E;
    state.az = state.aE ^ state.az;
    // aK and then X are updated. X gates the pending masks bI, au, bU, bO, aw, bZ, n and bV, each
    // finished with an OR or AND-NOT against X before feeding o, a, K and bb.
    state.aK = state.bQ ^ state.aK;
    state.aK = state.C | state.aK;
    state.aK = state.aC ^ state.aK;
    state.aC = state.ag & ~state.aK;
    state.aC = state.bz ^ state.aC;
    state.X = state.aC ^ state.X;
    state.bI = state.X | state.bI;
    state.bI = state.aV ^ state.bI;
    state.bI = state.bE | state.bI;
    state.au = state.X | state.au;
    state.au = state.bx ^ state.au;
    state.bU = state.X | state.bU;
    state.bU = state.ao ^ state.bU;
    state.bU = state.bU & ~state.bE;
    state.bO = state.bO & ~state.X;
    state.bO = state.aW ^ state.bO;
    state.aw = state.X | state.aw;
    state.aw = state.bc ^ state.aw;
    state.aw = state.bE | state.aw;
    state.aw = state.bO ^ state.aw;
    state.o = state.aw ^ state.o;
    state.aw = state.o | state.E;
    state.bO = state.b & ~state.o;
    state.bZ = state.X | state.bZ;
    state.bZ = state.ch ^ state.bZ;
    state.bI = state.bZ ^ state.bI;
    state.a = state.bI ^ state.a;
    // With a updated, bI is rebuilt as i & ~(G & ~a), and copies of ac & ~a are taken into bZ, ch,
    // ao, bx and aV.
    state.bI = state.G & ~state.a;
    state.bI = state.i & ~state.bI;
    state.bZ = state.ac & ~state.a;
    state.ch = state.ac & ~state.a;
    state.bc = state.ac & state.a;
    state.aW = state.ac & state.a;
    state.aW = state.E & ~state.aW;
    state.ao = state.ac & ~state.a;
    state.av = state.a & state.av;
    state.bY = state.bY & ~state.a;
    state.bx = state.ac & ~state.a;
    state.bx = state.bx & state.E;
    state.aV = state.ac & ~state.a;
    state.n = state.n & ~state.X;
    state.n = state.bX ^ state.n;
    state.n = state.bE | state.n;
    state.n = state.au ^ state.n;
    // K is XOR-ed with n, whose chain ends in bE | n followed by an XOR with au, so in lanes where
    // bE is 1 the added term is ~au.
    state.K = state.n ^ state.K;
    state.bV = state.bV & ~state.X;
    state.bV = state.bw ^ state.bV;
    state.bU = state.bV ^ state.bU;
    // bb is updated by XOR and then combined with c, I, A, ce, aI, aO, bk and k; bU, bV, bw, n, aO
    // and aC are rebuilt several times, and each read takes the value set most recently above it.
    // For example, bU = I ^ (bb & I) equals I & ~bb.
    state.bb = state.bU ^ state.bb;
    state.bU = state.bb & state.ce;
    state.bU = state.bU & ~state.c;
    state.bV = state.ce ^ state.bb;
    state.bV = state.c | state.bV;
    state.bw = state.bb & state.I;
    state.bw = state.H ^ state.bw;
    state.H = state.bw & ~state.c;
    state.n = state.bb & state.bk;
    state.n = state.c | state.n;
    state.au = state.bb & ~state.aO;
    state.au = state.aI ^ state.au;
    state.bi = state.au ^ state.bi;
    state.bi = state.bi & ~state.k;
    state.bi = state.bU ^ state.bi;
    state.bU = state.bb & ~state.I;
    state.bU = state.aI ^ state.bU;
    state.n = state.bU ^ state.n;
    state.bU = state.bb & state.I;
    state.bU = state.I ^ state.bU;
    state.bU = state.c | state.bU;
    state.cg = state.bb & state.cg;
    state.bV = state.cg ^ state.bV;
    state.bV = state.bV | state.k;
    state.cg = state.bb & state.I;
    state.cg = state.ce ^ state.cg;
    state.cg = state.cg & ~state.c;
    state.cg = state.bw ^ state.cg;
    state.cg = state.cg & ~state.k;
    state.cg = state.n ^ state.cg;
    state.n = state.c | state.bb;
    state.n = state.k & state.n;
    state.bw = state.bb & ~state.aI;
    state.bw = state.I ^ state.bw;
    state.bX = state.c | state.bw;
    state.aC = state.bb & ~state.I;
    state.aC = state.c | state.aC;
    state.aC = state.bw ^ state.aC;
    state.aO = state.bb & ~state.aO;
    state.aO = state.ce ^ state.aO;
    state.bw = state.bb & state.ce;
    state.bw = state.A ^ state.bw;
    state.bw = state.c | state.bw;
    state.bw = state.au ^ state.bw;
    state.aX = state.bw ^ state.aX;
    state.bw = state.bb & ~state.A;
    state.bw = state.aI ^ state.bw;
    state.bU = state.bw ^ state.bU;
    state.n = state.bU ^ state.n;
    state.bU = state.k | state.bU;
    state.bU = state.aC ^ state.bU;
    state.H = state.bw ^ state.H;
    state.H = state.H | state.k;
    state.H = state.aO ^ state.H;
    state.aO = state.bb & ~state.ce;
    state.aO = state.I ^ state.aO;
    state.aO = state.aO & ~state.c;
    state.bV = state.aO ^ state.bV;
    state.bk = state.bb & state.bk;
    state.bk = state.ce ^ state.bk;
    state.bX = state.bk ^ state.bX;
    state.ci = state.bX ^ state.ci;
    // ag becomes aK & ~ag, its last read as an input, and J is then updated; the steps that follow
    // sort lanes by J against t, B, af and d.
    state.ag = state.aK & ~state.ag;
    state.ag = state.bz ^ state.ag;
    state.J = state.ag ^ state.J;
    state.cf = state.J | state.cf;
    state.cf = state.bD ^ state.cf;
    state.cf = state.cf & state.R;
    state.an = state.an & ~state.J;
    state.an = state.be ^ state.an;
    state.ax = state.J | state.ax;
    state.ax = state.aT ^ state.ax;
    // aT = t & ~J and be = t & ~aT, so be equals t & J; bD, ag and be itself then take an OR with
    // it (d | be, B | be).
    state.aT = state.t & ~state.J;
    state.be = state.t & ~state.aT;
    state.bD = state.d | state.be;
    state.ag = state.B | state.be;
    state.be = state.B | state.be;
    state.be = state.af & state.be;
    state.bz = state.aT & ~state.B;
    state.bz = state.aT ^ state.bz;
    state.bz = state.af & state.bz;
    state.cb = state.cb & ~state.J;
    state.cb = state.bW ^ state.cb;
    state.cf = state.cb ^ state.cf;
    // g is XOR-ed here. cf = (g | bs) ^ bs equals g & ~bs: g = 0b1100 and bs = 0b1010 give 0b1110
    // ^ 0b1010 = 0b0100. cb and cf then keep it only where ai is 1.
    state.g = state.cf ^ state.g;
    state.cf = state.g | state.bs;
    state.cf = state.bs ^ state.cf;
    state.cb = state.cf & state.ai;
    state.cf = state.cf & state.ai;
    state.bW = state.ai & ~state.g;
    state.bW = state.aa & ~state.bW;
    state.aK = state.g | state.bs;
    state.bX = state.aK & ~state.ai;
    state.aK = state.ai | state.aK;
    state.bk = state.J ^ state.B;
    state.bk = state.af & state.bk;
    state.ce = state.J & ~state.B;
    state.ce = state.t ^ state.ce;
    state.ce = state.af & ~state.ce;
    state.ce = state.t ^ state.ce;
    state.ce = state.d | state.ce;
    state.ce = state.bz ^ state.ce;
    state.ce = state.ce & ~state.l;
    state.bA = state.J | state.bA;
    state.bA = state.ah ^ state.bA;
    state.bA = state.R & ~state.bA;
    state.bA = state.an ^ state.bA;
    // bF is updated from bA, and the pending masks bV, aX, bi, H and bv are finished against bF
    // before N, T and bE are updated and H takes a final XOR with R; an OR with bF sets the lanes
    // where bF is 1, while AND-NOT clears them.
    state.bF = state.bA ^ state.bF;
    state.bV = state.bV & ~state.bF;
    state.bV = state.n ^ state.bV;
    state.N = state.bV ^ state.N;
    state.aX = state.aX & ~state.bF;
    state.aX = state.ci ^ state.aX;
    state.T = state.aX ^ state.T;
    state.aX = state.c & ~state.bF;
    state.bi = state.bF | state.bi;
    state.bi = state.cg ^ state.bi;
    state.bE = state.bi ^ state.bE;
    state.H = state.bF | state.H;
    state.H = state.bU ^ state.H;
    state.H = state.H ^ state.R;
    state.bv = state.bv & ~state.bF;
    state.ay = state.J | state.ay;
    state.ay = state.bd ^ state.ay;
    state.ay = state.ay & state.R;
    // bd is reused as J ^ t; cd accumulates it, and bU = cd ^ af is taken before cd is widened to
    // af | cd.
    state.bd = state.J ^ state.t;
    state.cd = state.bd ^ state.cd;
    state.bU = state.cd ^ state.af;
    state.cd = state.af | state.cd;
    // bi = J & ~t feeds cg, aP, ci and bV. ag = bi ^ (B | (t & J)) is read by n before it is
    // narrowed to af & ag.
    state.bi = state.J & ~state.t;
    state.cg = state.bi ^ state.B;
    state.cg = state.cg ^ state.af;
    state.aP = state.bi ^ state.aP;
    state.be = state.aP ^ state.be;
    state.be = state.be & ~state.d;
    state.ci = state.bi & ~state.B;
    state.bV = state.bi & ~state.B;
    state.bV = state.aT ^ state.bV;
    state.ag = state.bi ^ state.ag;
    state.n = state.af & ~state.ag;
    state.n = state.bV ^ state.n;
    state.be = state.n ^ state.be;
    state.ag = state.af & state.ag;
    state.n = state.J & ~state.B;
    state.n = state.aT ^ state.n;
    state.bk = state.n ^ state.bk;
    state.bk = state.bk & ~state.d;
    state.n = state.J & ~state.B;
    state.n = state.af & ~state.n;
    state.bV = state.B | state.J;
    state.bV = state.aT ^ state.bV;
    // The method ends with bA set to ((B | J) ^ aT) | af; scratch fields keep their last values in
    // the shared state, and nothing is cleared before returning.
    state.bA = state.bV | state.af;
  }
}
