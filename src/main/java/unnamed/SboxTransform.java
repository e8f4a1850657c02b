/*
 * Runs a fixed straight-line network of AND, AND-NOT, OR and XOR steps over the words of a shared
 * CipherState, so each bit position of those words is an independent lane and all lanes are
 * evaluated at once. The transform keeps the CipherState it was built with, and processBlock reads
 * and rewrites that object's fields in place. Many fields serve as scratch registers that are
 * overwritten and reused, sometimes holding a value across hundreds of steps. Others get a freshly
 * computed term XORed into their prior contents, so their values on entry shape the result. The
 * steps have to run in exactly this order, since later steps read fields rewritten by earlier
 * ones.
 */
package unnamed;

/**
 * Declared final, so this fixed step sequence cannot be altered by subclassing; it holds no state
 * of its own beyond the reference to the shared CipherState.
 */
final class SboxTransform implements BlockProcessor
{

    /**
     * The only CipherState this instance touches; it is assigned only in the constructor, and
     * every call to processBlock mutates its fields directly, so code holding the same object sees
     * the new word values as soon as the call returns.
     */
    private CipherState state;

    /**
     * Stores the reference as given rather than a copy, so the transform and its creator share the
     * same words. A null argument is stored without complaint, and processBlock would then throw
     * NullPointerException at its first field access.
     */
    SboxTransform(CipherState state)
    {
        this.state = state;
    }

    // Bitsliced boolean circuit over the shared state words; the byte arrays are not used.
    @Override
    public final void processBlock(byte[] input, byte[] output)
    {
        // wordBo is only a one-step temporary here: wordUpperD AND NOT wordUpperT is XORed into
        // wordBT, whose entry value therefore carries into the result, and wordBo is overwritten
        // at its very next assignment.
        state.wordBo = state.wordUpperD & ~state.wordUpperT;
        state.wordBT = state.wordBo ^ state.wordBT;
        // This second wordBo, (wordAb OR wordUpperT) XOR wordAZ, must stay untouched until
        // wordUpperL has been updated, where it is combined as wordUpperL AND NOT wordBo.
        state.wordBo = state.wordAb | state.wordUpperT;
        state.wordBo = state.wordAZ ^ state.wordBo;
        // wordAK = wordUpperT XOR wordUpperD feeds three words: wordBL adds wordAb, wordAz keeps
        // only lanes where wordAb is 0, and wordAK itself is held until it is ORed with wordUpperL
        // further down.
        state.wordAK = state.wordUpperT ^ state.wordUpperD;
        state.wordBL = state.wordAK ^ state.wordAb;
        state.wordAz = state.wordAK & ~state.wordAb;
        state.wordBJ = state.wordUpperT & state.wordUpperD;
        // The AND-NOT followed by XOR with the same wordBJ leaves wordBJ AND wordAb. For
        // wordBJ=1110 and wordAb=0110, wordBJ AND NOT wordAb is 1000, and 1110 XOR 1000 gives
        // 0110.
        state.wordBK = state.wordBJ & ~state.wordAb;
        state.wordBK = state.wordBJ ^ state.wordBK;
        // wordCd and wordBi both start as wordAb OR wordBJ; wordCd is XORed with wordAZ now, while
        // wordBi keeps the bare OR until wordUpperL is known, so the two cannot share one word.
        state.wordCd = state.wordAb | state.wordBJ;
        state.wordCd = state.wordAZ ^ state.wordCd;
        state.wordBi = state.wordAb | state.wordBJ;
        state.wordBa = state.wordUpperD & ~state.wordBJ;
        state.wordAp = state.wordAb | state.wordBa;
        state.wordAp = state.wordAZ ^ state.wordAp;
        // wordCi and wordBz take the same wordBJ AND NOT wordAb term but XOR it with different
        // inputs, wordUpperT and wordUpperD, and both are read again only after wordUpperL
        // changes.
        state.wordCi = state.wordBJ & ~state.wordAb;
        state.wordCi = state.wordUpperT ^ state.wordCi;
        state.wordBz = state.wordBJ & ~state.wordAb;
        state.wordBz = state.wordUpperD ^ state.wordBz;
        // A second input group starts here. wordAE and wordAu are updated from their own entry
        // values rather than overwritten, so those fields must hold their intended contents before
        // processBlock is called.
        state.wordAE = state.wordAE & ~state.wordUpperI;
        state.wordAE = state.wordAV ^ state.wordAE;
        state.wordAu = state.wordUpperI | state.wordAu;
        state.wordAu = state.wordAW ^ state.wordAu;
        // Lanes where wordUpperY is 0 are cleared before wordAE is XORed in, so in those lanes
        // wordH receives exactly wordAE; elsewhere it receives wordAE XOR the complement of the
        // wordAu computed just before.
        state.wordAu = state.wordUpperY & ~state.wordAu;
        state.wordAu = state.wordAE ^ state.wordAu;
        state.wordH = state.wordAu ^ state.wordH;
        // wordAu's earlier value has already been folded into wordH, so it is reused as scratch.
        // The new term runs along a chain of in-place XORs through wordBD, wordAv and wordAH into
        // wordZ, leaving each of those words equal to its entry value XORed with everything
        // earlier in the chain.
        state.wordAu = state.wordUpperA & state.wordUpperI;
        state.wordAu = state.wordC ^ state.wordAu;
        state.wordBD = state.wordAu ^ state.wordBD;
        state.wordAv = state.wordBD ^ state.wordAv;
        state.wordAH = state.wordAv ^ state.wordAH;
        state.wordZ = state.wordAH ^ state.wordZ;
        // With wordZ now updated, wordAH, wordAv and wordBD are rebuilt from wordZ and wordR,
        // dropping their chained values; wordAv (wordZ OR wordR) then stays unchanged until the
        // later step where the new wordAI is XORed into it.
        state.wordAH = state.wordR & ~state.wordZ;
        state.wordAv = state.wordZ | state.wordR;
        // (wordZ OR wordR) XOR wordR equals wordZ AND NOT wordR: with wordZ=1100 and wordR=1010
        // the OR is 1110 and XOR 1010 leaves 0100. The next two steps then clear lanes where
        // wordUpperH is 0 or wordJ is 1.
        state.wordBD = state.wordZ | state.wordR;
        state.wordBD = state.wordR ^ state.wordBD;
        state.wordBD = state.wordUpperH & ~state.wordBD;
        state.wordBD = state.wordBD & ~state.wordJ;
        // wordBc gains every lane set in wordZ while keeping its entry bits; it is read again only
        // when the first rebuilt wordBZ chain is XORed into it.
        state.wordBc = state.wordZ | state.wordBc;
        // wordBn, wordBC and wordAf are chained XOR updates, and the resulting wordAf, together
        // with wordUpperP, wordUpperH and wordD, drives nearly every step of the block that ends
        // in wordUpperK.
        state.wordBn = state.wordBn & ~state.wordUpperI;
        state.wordBn = state.wordBZ ^ state.wordBn;
        state.wordBC = state.wordBn ^ state.wordBC;
        state.wordAf = state.wordBC ^ state.wordAf;
        state.wordBC = state.wordAf & state.wordUpperP;
        state.wordBR = state.wordBC ^ state.wordBR;
        // ORing wordD in before the XOR means that where wordD is 1 wordBR ends as NOT wordAf, and
        // where wordD is 0 it ends as wordAf XOR (wordAf AND wordUpperP) XOR its entry value.
        state.wordBR = state.wordBR | state.wordD;
        state.wordBR = state.wordAf ^ state.wordBR;
        // wordUpperH AND wordBC followed by XOR with wordBC leaves wordBC AND NOT wordUpperH,
        // which is XORed into wordAY before wordZ is ORed in.
        state.wordBn = state.wordUpperH & state.wordBC;
        state.wordBn = state.wordBC ^ state.wordBn;
        state.wordAY = state.wordBn ^ state.wordAY;
        state.wordAY = state.wordZ | state.wordAY;
        state.wordBn = state.wordUpperP & ~state.wordBC;
        // wordBZ and wordAu receive the same wordUpperH AND NOT wordBn; wordAu is immediately
        // narrowed by wordD, while wordBZ keeps this value until it is XORed with wordAo later in
        // the block.
        state.wordBZ = state.wordUpperH & ~state.wordBn;
        state.wordAu = state.wordUpperH & ~state.wordBn;
        state.wordAu = state.wordD & ~state.wordAu;
        state.wordAE = state.wordBn ^ state.wordUpperH;
        state.wordAW = state.wordUpperP & ~state.wordAf;
        state.wordAW = state.wordUpperH & state.wordAW;
        state.wordAV = state.wordD & ~state.wordAW;
        // wordBp's entry value is XORed with wordAf here and consumed within the next few steps,
        // after which wordBp is reassigned to wordUpperH AND wordAf.
        state.wordBp = state.wordAf ^ state.wordBp;
        state.wordAw = state.wordBp | state.wordD;
        state.wordAw = state.wordZ | state.wordAw;
        state.wordAw = state.wordBp ^ state.wordAw;
        // The OR with wordUpperX forces wordAw to 1 in every lane where wordUpperX is 1, so in
        // those lanes the value later XORed into wordO is the complement of the final wordBu.
        state.wordAw = state.wordUpperX | state.wordAw;
        state.wordBp = state.wordUpperH & state.wordAf;
        state.wordAe = state.wordBp & ~state.wordD;
        state.wordBu = state.wordAf & ~state.wordUpperP;
        state.wordBY = state.wordBu ^ state.wordBY;
        state.wordBu = state.wordD & state.wordBY;
        state.wordBu = state.wordZ | state.wordBu;
        // wordBI = wordAf OR wordUpperP is passed through three in-place XORs, into wordAo, wordAu
        // and wordAY, each picking up that word's current contents; wordBI itself is kept for
        // wordAV and the later wordBu rebuild.
        state.wordBI = state.wordAf | state.wordUpperP;
        state.wordAo = state.wordBI ^ state.wordAo;
        state.wordAu = state.wordAo ^ state.wordAu;
        state.wordAY = state.wordAu ^ state.wordAY;
        state.wordAV = state.wordBI ^ state.wordAV;
        state.wordAV = state.wordAV & ~state.wordZ;
        state.wordAu = state.wordD & ~state.wordAf;
        // wordAo is reassigned to wordAf XOR wordUpperP after its previous value has been
        // consumed; this new wordAo feeds wordAD, wordBN, all three wordBZ computations, wordBu
        // and wordBO.
        state.wordAo = state.wordAf ^ state.wordUpperP;
        // wordAD is built in eight dependent steps that alternate masks by wordUpperH, wordD,
        // wordZ and wordUpperX with XORs of earlier terms; the OR with wordUpperX makes wordAD
        // equal to NOT wordAY where wordUpperX is 1, and that value is what gets XORed into
        // wordBb.
        state.wordAD = state.wordUpperH & state.wordAo;
        state.wordAD = state.wordBn ^ state.wordAD;
        state.wordAD = state.wordD & ~state.wordAD;
        state.wordAD = state.wordBp ^ state.wordAD;
        state.wordAD = state.wordAD & ~state.wordZ;
        state.wordAD = state.wordAe ^ state.wordAD;
        state.wordAD = state.wordUpperX | state.wordAD;
        state.wordAD = state.wordAY ^ state.wordAD;
        state.wordBb = state.wordAD ^ state.wordBb;
        state.wordBN = state.wordAo ^ state.wordBN;
        state.wordBN = state.wordBN ^ state.wordD;
        // Of the three wordBZ values built here, only this first one builds on a previous wordBZ,
        // the wordUpperH AND NOT wordBn kept from earlier; the other two start from scratch. This
        // one, after masking and XOR with wordAE, is folded into wordBc.
        state.wordBZ = state.wordAo ^ state.wordBZ;
        state.wordBZ = state.wordBZ & ~state.wordD;
        state.wordBZ = state.wordAE ^ state.wordBZ;
        state.wordBc = state.wordBZ ^ state.wordBc;
        state.wordBZ = state.wordD & state.wordAo;
        state.wordBZ = state.wordAE ^ state.wordBZ;
        state.wordAV = state.wordBZ ^ state.wordAV;
        state.wordBZ = state.wordUpperH & state.wordAo;
        state.wordBZ = state.wordBC ^ state.wordBZ;
        state.wordBZ = state.wordBZ | state.wordD;
        state.wordBZ = state.wordBY ^ state.wordBZ;
        // wordBu still holds wordZ OR (wordD AND wordBY) from earlier; XORing the latest wordBZ
        // into it and then clearing lanes where wordUpperX is 1 means those lanes pass wordBc
        // straight through to wordA.
        state.wordBu = state.wordBZ ^ state.wordBu;
        state.wordBu = state.wordBu & ~state.wordUpperX;
        state.wordBu = state.wordBc ^ state.wordBu;
        state.wordA = state.wordBu ^ state.wordA;
        // wordBu is rebuilt from scratch for a second result: where wordZ is 1 the masking step
        // zeroes it, so in those lanes wordBN alone is XORed on toward wordAw and wordO.
        state.wordBu = state.wordUpperH & ~state.wordAo;
        state.wordBu = state.wordBI ^ state.wordBu;
        state.wordBu = state.wordBu | state.wordD;
        state.wordBu = state.wordAW ^ state.wordBu;
        state.wordBu = state.wordBu & ~state.wordZ;
        state.wordBu = state.wordBN ^ state.wordBu;
        state.wordAw = state.wordBu ^ state.wordAw;
        state.wordO = state.wordAw ^ state.wordO;
        // wordBO is updated from its entry value and then carried through wordAu, which also takes
        // in wordZ, wordBR, wordUpperX and wordAV before being XORed into wordUpperK.
        state.wordBO = state.wordAo ^ state.wordBO;
        state.wordAu = state.wordBO ^ state.wordAu;
        state.wordAu = state.wordZ | state.wordAu;
        state.wordAu = state.wordBR ^ state.wordAu;
        // Where wordUpperX is 1 the OR makes wordAu all ones, so wordUpperK receives NOT wordAV in
        // those lanes.
        state.wordAu = state.wordAu | state.wordUpperX;
        state.wordAu = state.wordAV ^ state.wordAu;
        state.wordUpperK = state.wordAu ^ state.wordUpperK;
        // wordAu = wordG OR wordUpperK is left untouched for a long stretch and next read when
        // wordAh is XORed into it in the wordUpperS block; any step in between that wrote wordAu
        // would change that result.
        state.wordAu = state.wordG | state.wordUpperK;
        // wordAh and wordUpperW are chained XOR updates from their entry values; the new
        // wordUpperW then gates four words, wordAs, wordBU, wordBB and wordAP, each combined with
        // its own entry value.
        state.wordAh = state.wordBA | state.wordAh;
        state.wordAh = state.wordS ^ state.wordAh;
        state.wordUpperW = state.wordAh ^ state.wordUpperW;
        state.wordAs = state.wordAs & state.wordUpperW;
        state.wordAs = state.wordBt ^ state.wordAs;
        // Reading wordBU before overwriting it means the result is wordUpperW AND the complement
        // of the old wordBU; wordBB and wordAP use the same form just below.
        state.wordBU = state.wordUpperW & ~state.wordBU;
        state.wordBU = state.wordBs ^ state.wordBU;
        state.wordBU = state.wordBU & ~state.wordAI;
        state.wordBB = state.wordUpperW & ~state.wordBB;
        state.wordBB = state.wordBX ^ state.wordBB;
        // The OR with wordAI sets wordAP to 1 wherever wordAI is 1, so in those lanes the term
        // XORed into wordUpperL is NOT wordAs.
        state.wordAP = state.wordUpperW & ~state.wordAP;
        state.wordAP = state.wordBk ^ state.wordAP;
        state.wordAP = state.wordAI | state.wordAP;
        state.wordAP = state.wordAs ^ state.wordAP;
        state.wordUpperL = state.wordAP ^ state.wordUpperL;
        // Words prepared from wordUpperT, wordUpperD and wordAb at the start are combined with the
        // updated wordUpperL in the steps below, so these steps must stay after the XOR into
        // wordUpperL.
        state.wordAP = state.wordUpperL | state.wordAZ;
        state.wordAP = state.wordCb ^ state.wordAP;
        state.wordAP = state.wordH & ~state.wordAP;
        state.wordBL = state.wordBL ^ state.wordUpperL;
        state.wordCb = state.wordUpperL & ~state.wordBQ;
        state.wordCb = state.wordBK ^ state.wordCb;
        // wordCb AND wordH followed by XOR with wordCb leaves wordCb AND NOT wordH; with
        // wordCb=1100 and wordH=1010 the AND is 1000 and the XOR gives 0100. Lanes where wordAj is
        // 0 then end at 0.
        state.wordAs = state.wordCb & state.wordH;
        state.wordAs = state.wordCb ^ state.wordAs;
        state.wordAs = state.wordAj & ~state.wordAs;
        state.wordBi = state.wordUpperL | state.wordBi;
        state.wordBi = state.wordAz ^ state.wordBi;
        state.wordBi = state.wordH & state.wordBi;
        state.wordCd = state.wordCd & ~state.wordUpperL;
        state.wordCd = state.wordAL ^ state.wordCd;
        state.wordCd = state.wordH & ~state.wordCd;
        state.wordBo = state.wordUpperL & ~state.wordBo;
        state.wordBo = state.wordBQ ^ state.wordBo;
        state.wordCd = state.wordBo ^ state.wordCd;
        state.wordCc = state.wordCc & ~state.wordUpperL;
        state.wordCc = state.wordAb ^ state.wordCc;
        state.wordAP = state.wordCc ^ state.wordAP;
        state.wordAP = state.wordAj & state.wordAP;
        // wordBK currently holds wordBJ AND wordAb; clearing lanes where wordUpperL is 1 and
        // XORing wordBJ back leaves wordBJ in exactly those lanes and wordBJ AND NOT wordAb
        // elsewhere.
        state.wordBK = state.wordBK & ~state.wordUpperL;
        state.wordBK = state.wordBJ ^ state.wordBK;
        state.wordBK = state.wordH & ~state.wordBK;
        state.wordBK = state.wordBL ^ state.wordBK;
        state.wordAP = state.wordBK ^ state.wordAP;
        // After wordC is updated, wordAP, wordBK and wordCc all receive the same wordBF OR wordC
        // because each is later transformed differently; wordBo becomes wordC AND NOT wordBF via
        // (wordC OR wordBF) XOR wordBF.
        state.wordC = state.wordAP ^ state.wordC;
        state.wordAP = state.wordBF | state.wordC;
        state.wordBK = state.wordBF | state.wordC;
        state.wordBL = state.wordBF & ~state.wordC;
        state.wordCc = state.wordBF | state.wordC;
        state.wordBo = state.wordC | state.wordBF;
        state.wordBo = state.wordBF ^ state.wordBo;
        // wordAZ is modified in place only now, after all the earlier reads of its entry value;
        // moving any of those reads below this step would change what they see.
        state.wordAZ = state.wordUpperL | state.wordAZ;
        state.wordAZ = state.wordBT ^ state.wordAZ;
        state.wordAp = state.wordUpperL | state.wordAp;
        state.wordAp = state.wordBQ ^ state.wordAp;
        state.wordBi = state.wordAp ^ state.wordBi;
        state.wordAp = state.wordV & ~state.wordUpperL;
        state.wordBQ = state.wordBQ & ~state.wordUpperL;
        state.wordBQ = state.wordCi ^ state.wordBQ;
        // wordCi = wordUpperL OR wordF is captured by wordBT and wordAL before being reduced by
        // AND NOT wordF to wordUpperL AND NOT wordF; with wordUpperL=1100 and wordF=1010 the OR is
        // 1110 and the reduction gives 0100.
        state.wordCi = state.wordUpperL | state.wordF;
        state.wordBT = state.wordV & state.wordCi;
        state.wordAL = state.wordV & state.wordCi;
        state.wordCi = state.wordCi & ~state.wordF;
        state.wordBT = state.wordCi ^ state.wordBT;
        state.wordBT = state.wordUpperD & ~state.wordBT;
        state.wordCi = state.wordV & ~state.wordUpperL;
        state.wordCb = state.wordV & state.wordUpperL;
        state.wordBk = state.wordF & ~state.wordUpperL;
        state.wordAL = state.wordBk ^ state.wordAL;
        // wordAX takes in its entry value, is masked by wordAG, and later absorbs wordBX, into
        // which the entry value of wordBq is XORed.
        state.wordAX = state.wordAL ^ state.wordAX;
        state.wordAX = state.wordAG & state.wordAX;
        state.wordBk = state.wordV & state.wordBk;
        state.wordBk = state.wordF ^ state.wordBk;
        state.wordAL = state.wordUpperL & state.wordF;
        state.wordCb = state.wordAL ^ state.wordCb;
        state.wordCb = state.wordUpperD & ~state.wordCb;
        state.wordCb = state.wordBk ^ state.wordCb;
        state.wordBX = state.wordV & state.wordAL;
        state.wordBX = state.wordUpperD & ~state.wordBX;
        state.wordBX = state.wordBq ^ state.wordBX;
        state.wordAX = state.wordBX ^ state.wordAX;
        // Both the OR and the AND with wordBr are taken from the same wordAX, so the OR is stored
        // in wordBX first and only then is wordAX narrowed in place.
        state.wordBX = state.wordAX | state.wordBr;
        state.wordAX = state.wordBr & state.wordAX;
        // wordBq and wordBs start from the same wordV AND NOT wordAL; wordBq is overwritten only
        // after its entry value has gone into wordBX.
        state.wordBq = state.wordV & ~state.wordAL;
        state.wordBq = state.wordUpperD & ~state.wordBq;
        state.wordBs = state.wordV & ~state.wordAL;
        state.wordBs = state.wordUpperL ^ state.wordBs;
        state.wordAS = state.wordBs ^ state.wordAS;
        state.wordAS = state.wordAG & ~state.wordAS;
        // wordCi, which held wordV AND NOT wordUpperL, is XORed with wordAL here and then read for
        // both wordBs and its own next value.
        state.wordCi = state.wordAL ^ state.wordCi;
        state.wordBs = state.wordUpperD & state.wordCi;
        state.wordBs = state.wordBk ^ state.wordBs;
        state.wordBs = state.wordAG & ~state.wordBs;
        state.wordCi = state.wordUpperD & state.wordCi;
        state.wordAL = state.wordF & ~state.wordAL;
        state.wordAp = state.wordAL ^ state.wordAp;
        state.wordCi = state.wordAp ^ state.wordCi;
        state.wordCi = state.wordAG & ~state.wordCi;
        state.wordCi = state.wordCb ^ state.wordCi;
        state.wordAL = state.wordV & ~state.wordAL;
        state.wordAL = state.wordUpperL ^ state.wordAL;
        state.wordBT = state.wordAL ^ state.wordBT;
        state.wordAS = state.wordBT ^ state.wordAS;
        // The OR and the AND of wordAS with wordBr give two words that both end with a wordCi XOR:
        // one becomes wordBT, which also picks up wordUpperW, and the other is XORed into
        // wordUpperI.
        state.wordBT = state.wordAS | state.wordBr;
        state.wordBT = state.wordCi ^ state.wordBT;
        state.wordBT = state.wordBT ^ state.wordUpperW;
        // wordCc, which held wordBF OR wordC, is replaced by wordBT AND NOT that value, so it is
        // set only in lanes where wordBT is 1 and both wordBF and wordC are 0.
        state.wordCc = state.wordBT & ~state.wordCc;
        state.wordAS = state.wordBr & state.wordAS;
        state.wordAS = state.wordCi ^ state.wordAS;
        state.wordUpperI = state.wordAS ^ state.wordUpperI;
        // wordAS is overwritten with wordBo AND NOT the freshly updated wordUpperI, which is why
        // this step must follow the XOR into wordUpperI.
        state.wordAS = state.wordBo & ~state.wordUpperI;
        state.wordBq = state.wordAL ^ state.wordBq;
        state.wordBs = state.wordBq ^ state.wordBs;
        state.wordAX = state.wordBs ^ state.wordAX;
        state.wordAa = state.wordAX ^ state.wordAa;
        state.wordBX = state.wordBs ^ state.wordBX;
        state.wordAk = state.wordBX ^ state.wordAk;
        // wordAk AND NOT wordA, XORed with wordA, equals wordA OR wordAk: with wordA=1100 and
        // wordAk=1010 the first step gives 0010 and the XOR gives 1110. wordBs then gets wordA AND
        // wordAk.
        state.wordBX = state.wordAk & ~state.wordA;
        state.wordBX = state.wordA ^ state.wordBX;
        state.wordBs = state.wordAk & state.wordA;
        // wordAK, held since it was set to wordUpperT XOR wordUpperD, is now widened by wordUpperL
        // and combined with wordBz, wordH and wordBQ before passing through wordAs into wordW.
        state.wordAK = state.wordUpperL | state.wordAK;
        state.wordAK = state.wordBz ^ state.wordAK;
        state.wordAK = state.wordH & ~state.wordAK;
        state.wordAK = state.wordBQ ^ state.wordAK;
        state.wordAs = state.wordAK ^ state.wordAs;
        state.wordW = state.wordAs ^ state.wordW;
        // wordAU follows the same OR-with-wordUpperL pattern as wordAK, starting from its entry
        // value; lanes where wordAj is 0 are cleared before wordBi is XORed in, so there wordE
        // receives wordBi alone.
        state.wordAU = state.wordUpperL | state.wordAU;
        state.wordAU = state.wordAz ^ state.wordAU;
        state.wordAU = state.wordH & ~state.wordAU;
        state.wordAU = state.wordBa ^ state.wordAU;
        state.wordAU = state.wordAj & ~state.wordAU;
        state.wordAU = state.wordBi ^ state.wordAU;
        state.wordE = state.wordAU ^ state.wordE;
        // The new wordE and wordU are expanded into lane combinations, several of which coincide:
        // wordBi and wordAs both equal wordU AND NOT wordE, and wordAX equals wordBa. With
        // wordE=1010 and wordU=1100: wordAU=1000, wordBi=0100, wordBa=0010, wordBQ=0110,
        // wordBz=1110, wordAX=0010.
        state.wordAU = state.wordE & state.wordU;
        state.wordBi = state.wordU & ~state.wordAU;
        state.wordBa = state.wordE & ~state.wordU;
        state.wordAz = state.wordBa & ~state.wordUpperK;
        state.wordAs = state.wordU & ~state.wordE;
        state.wordAK = state.wordUpperK & state.wordAs;
        state.wordBQ = state.wordE ^ state.wordU;
        state.wordBz = state.wordU | state.wordE;
        state.wordAX = state.wordBz & ~state.wordU;
        // wordBJ, still wordUpperT AND wordUpperD, is ORed with wordUpperL, XORed with the entry
        // value of wordBj, and masked by wordH and wordAj in turn before wordCd is XORed in and
        // the result goes into wordQ.
        state.wordBJ = state.wordUpperL | state.wordBJ;
        state.wordBJ = state.wordBj ^ state.wordBJ;
        state.wordBJ = state.wordBJ & state.wordH;
        state.wordBJ = state.wordAZ ^ state.wordBJ;
        state.wordBJ = state.wordBJ & state.wordAj;
        state.wordBJ = state.wordCd ^ state.wordBJ;
        state.wordQ = state.wordBJ ^ state.wordQ;
        // wordBd is computed here and then held, without further change, until the wordBl chain is
        // XORed into it ahead of the update of wordT.
        state.wordBd = state.wordUpperW & ~state.wordBd;
        state.wordBd = state.wordN ^ state.wordBd;
        state.wordBd = state.wordAI | state.wordBd;
        state.wordBh = state.wordUpperW & state.wordBh;
        state.wordBh = state.wordBg ^ state.wordBh;
        state.wordBU = state.wordBh ^ state.wordBU;
        state.wordP = state.wordBU ^ state.wordP;
        // After wordP is updated, wordBU becomes wordP XOR wordUpperN, and a family of words is
        // derived from wordP, wordAj, wordUpperN and wordUpperF.
        state.wordBU = state.wordP ^ state.wordUpperN;
        state.wordBh = state.wordBU & state.wordUpperF;
        state.wordBh = state.wordBV ^ state.wordBh;
        state.wordAt = state.wordBh ^ state.wordAt;
        // wordBh = wordP AND NOT wordAj, so wordAj OR wordBh equals wordAj OR wordP; wordBg
        // reduces to wordBh AND wordUpperN before the wordUpperF mask.
        state.wordBh = state.wordP & ~state.wordAj;
        state.wordBV = state.wordAj | state.wordBh;
        state.wordBV = state.wordBV & ~state.wordUpperN;
        state.wordBg = state.wordBh & ~state.wordUpperN;
        state.wordBg = state.wordBh ^ state.wordBg;
        state.wordBg = state.wordBg & state.wordUpperF;
        state.wordN = state.wordBh ^ state.wordUpperN;
        state.wordN = state.wordUpperF & state.wordN;
        state.wordBh = state.wordUpperN | state.wordBh;
        state.wordBJ = state.wordP ^ state.wordAj;
        state.wordBG = state.wordBJ ^ state.wordBG;
        // wordP AND NOT wordUpperN is computed twice because the first copy in wordCd is consumed
        // by the update of wordAq before wordCd is rebuilt with the same term.
        state.wordCd = state.wordP & ~state.wordUpperN;
        state.wordAq = state.wordCd ^ state.wordAq;
        state.wordAq = state.wordAq & ~state.wordX;
        state.wordCd = state.wordP & ~state.wordUpperN;
        state.wordCd = state.wordBJ ^ state.wordCd;
        state.wordCd = state.wordCd & state.wordUpperF;
        state.wordCd = state.wordBV ^ state.wordCd;
        state.wordCd = state.wordX | state.wordCd;
        state.wordBV = state.wordP | state.wordAj;
        state.wordAZ = state.wordUpperF & ~state.wordBV;
        state.wordAZ = state.wordBU ^ state.wordAZ;
        state.wordAB = state.wordAZ ^ state.wordAB;
        // wordBV becomes (wordUpperN OR wordP OR wordAj) XOR wordP, which equals (wordUpperN OR
        // wordAj) AND NOT wordP; for wordP=1100 and wordUpperN OR wordAj = 1010, the OR is 1110
        // and the XOR gives 0010.
        state.wordBV = state.wordUpperN | state.wordBV;
        state.wordBV = state.wordP ^ state.wordBV;
        // wordAZ = wordAj AND NOT wordP makes the next step wordAj AND wordP; wordAZ also feeds
        // wordBU and wordAy before it is ORed with wordUpperN to feed wordN.
        state.wordAZ = state.wordAj & ~state.wordP;
        state.wordBU = state.wordAj & ~state.wordAZ;
        state.wordBU = state.wordUpperN | state.wordBU;
        state.wordBU = state.wordAZ ^ state.wordBU;
        state.wordBU = state.wordUpperF & state.wordBU;
        state.wordBU = state.wordBJ ^ state.wordBU;
        state.wordCe = state.wordBU ^ state.wordCe;
        state.wordAy = state.wordAZ ^ state.wordAy;
        state.wordAy = state.wordAy & ~state.wordX;
        state.wordAy = state.wordBg ^ state.wordAy;
        state.wordAy = state.wordH & ~state.wordAy;
        state.wordAy = state.wordAB ^ state.wordAy;
        state.wordUpperG = state.wordAy ^ state.wordUpperG;
        // From the new wordUpperG and wordQ several combinations follow, some equal: wordAB and
        // wordBU both become wordUpperG AND wordQ, and wordAL (wordQ AND NOT wordUpperG, ORed with
        // wordUpperG) equals wordBj, wordQ OR wordUpperG.
        state.wordAy = state.wordUpperG & ~state.wordQ;
        state.wordAB = state.wordUpperG & ~state.wordAy;
        state.wordBg = state.wordA | state.wordUpperG;
        state.wordBU = state.wordUpperG & state.wordQ;
        state.wordBJ = state.wordBU & state.wordA;
        state.wordBj = state.wordQ | state.wordUpperG;
        state.wordBq = state.wordQ & ~state.wordUpperG;
        state.wordAL = state.wordBq | state.wordUpperG;
        state.wordCi = state.wordQ ^ state.wordUpperG;
        state.wordCb = state.wordA | state.wordCi;
        state.wordAZ = state.wordUpperN | state.wordAZ;
        state.wordN = state.wordAZ ^ state.wordN;
        state.wordBM = state.wordN ^ state.wordBM;
        state.wordBM = state.wordH & state.wordBM;
        state.wordBM = state.wordCe ^ state.wordBM;
        state.wordUpperY = state.wordBM ^ state.wordUpperY;
        // wordBM = wordP AND wordAj is used twice: XORed into wordBh now, and after masking by NOT
        // wordUpperN it feeds wordAZ and wordBM again ahead of the wordAq update.
        state.wordBM = state.wordP & state.wordAj;
        state.wordBh = state.wordBM ^ state.wordBh;
        state.wordBh = state.wordUpperF | state.wordBh;
        state.wordBh = state.wordBy ^ state.wordBh;
        state.wordAQ = state.wordBh ^ state.wordAQ;
        state.wordAQ = state.wordAQ & state.wordH;
        state.wordAQ = state.wordAt ^ state.wordAQ;
        state.wordUpperC = state.wordAQ ^ state.wordUpperC;
        // From wordUpperC, wordG and wordUpperK this block derives masks; wordCe and wordBy end
        // with the same value, wordG AND NOT wordUpperC AND NOT wordUpperK, and wordN holds wordG
        // AND NOT wordUpperC.
        state.wordAQ = state.wordUpperC | state.wordG;
        state.wordAQ = state.wordUpperK & ~state.wordAQ;
        state.wordAt = state.wordUpperC | state.wordUpperK;
        state.wordBh = state.wordUpperC | state.wordG;
        state.wordBy = state.wordG & ~state.wordUpperC;
        state.wordCe = state.wordBy & ~state.wordUpperK;
        state.wordBy = state.wordBy & ~state.wordUpperK;
        state.wordN = state.wordG & ~state.wordUpperC;
        state.wordBM = state.wordBM & ~state.wordUpperN;
        state.wordAZ = state.wordBM & state.wordUpperF;
        state.wordAZ = state.wordBG ^ state.wordAZ;
        state.wordAq = state.wordAZ ^ state.wordAq;
        state.wordAq = state.wordH & ~state.wordAq;
        state.wordBM = state.wordUpperF & ~state.wordBM;
        state.wordBM = state.wordBV ^ state.wordBM;
        state.wordCd = state.wordBM ^ state.wordCd;
        state.wordAq = state.wordCd ^ state.wordAq;
        state.wordAc = state.wordAq ^ state.wordAc;
        state.wordAq = state.wordAc & ~state.wordA;
        // wordBl is combined from its entry value, the wordUpperW updated early in the method, and
        // wordAR, then XORed into the held wordBd, whose result goes into wordT.
        state.wordBl = state.wordUpperW & ~state.wordBl;
        state.wordBl = state.wordAR ^ state.wordBl;
        state.wordBd = state.wordBl ^ state.wordBd;
        state.wordT = state.wordBd ^ state.wordT;
        // Many words below are recomputed from the new wordT together with wordL, wordD, wordAN,
        // wordUpperJ, wordAO, wordBm and wordBE, so none of them may move above the wordT update.
        state.wordBd = state.wordD & ~state.wordT;
        state.wordBd = state.wordBE ^ state.wordBd;
        state.wordBd = state.wordBd & ~state.wordL;
        state.wordCg = state.wordT | state.wordCg;
        state.wordCg = state.wordAN ^ state.wordCg;
        state.wordCg = state.wordCg ^ state.wordL;
        state.wordBl = state.wordAO & ~state.wordT;
        state.wordBl = state.wordBm ^ state.wordBl;
        state.wordAR = state.wordT | state.wordAN;
        state.wordAR = state.wordD ^ state.wordAR;
        state.wordBe = state.wordAR ^ state.wordBe;
        state.wordAR = state.wordUpperJ & ~state.wordT;
        state.wordAR = state.wordAO ^ state.wordAR;
        state.wordAR = state.wordAR & state.wordL;
        state.wordCd = state.wordT | state.wordUpperJ;
        state.wordCd = state.wordAN ^ state.wordCd;
        state.wordCd = state.wordL | state.wordCd;
        state.wordBM = state.wordT | state.wordUpperJ;
        state.wordBV = state.wordBm ^ state.wordT;
        state.wordBV = state.wordL & ~state.wordBV;
        state.wordBV = state.wordBM ^ state.wordBV;
        state.wordBV = state.wordAf | state.wordBV;
        state.wordBM = state.wordD & ~state.wordT;
        state.wordBM = state.wordL | state.wordBM;
        // wordBE AND NOT wordT, XORed with wordBE, leaves wordBE AND wordT; with wordBE=1100 and
        // wordT=1010 the first step gives 0100 and the XOR gives 1000. That value goes into
        // wordBw, wordBd, wordAR and wordCf.
        state.wordAZ = state.wordBE & ~state.wordT;
        state.wordAZ = state.wordBE ^ state.wordAZ;
        state.wordBw = state.wordAZ ^ state.wordBw;
        state.wordBw = state.wordAf | state.wordBw;
        state.wordBd = state.wordAZ ^ state.wordBd;
        state.wordBd = state.wordAf | state.wordBd;
        state.wordAR = state.wordAZ ^ state.wordAR;
        state.wordAR = state.wordAR & ~state.wordAf;
        state.wordAR = state.wordT ^ state.wordAR;
        state.wordAR = state.wordUpperB & ~state.wordAR;
        state.wordCf = state.wordAZ ^ state.wordCf;
        state.wordAZ = state.wordL | state.wordT;
        state.wordBV = state.wordAZ ^ state.wordBV;
        state.wordBV = state.wordUpperB & ~state.wordBV;
        // These four steps pick per lane: where wordL is 1 the result is wordBm AND NOT wordT, and
        // where wordL is 0 it is wordUpperJ, because XORing wordUpperJ twice cancels in the lanes
        // kept by the mask; lanes where wordAf is 1 then become 1.
        state.wordAZ = state.wordBm & ~state.wordT;
        state.wordAZ = state.wordUpperJ ^ state.wordAZ;
        state.wordAZ = state.wordAZ & state.wordL;
        state.wordAZ = state.wordUpperJ ^ state.wordAZ;
        state.wordAZ = state.wordAf | state.wordAZ;
        // wordBG = wordT OR wordAN is kept for the wordCg rebuild; it has to be taken before
        // wordAN is overwritten with wordL AND NOT wordBm.
        state.wordBG = state.wordT | state.wordAN;
        state.wordBE = state.wordBE & ~state.wordT;
        state.wordBE = state.wordAO ^ state.wordBE;
        state.wordAx = state.wordBE ^ state.wordAx;
        state.wordAx = state.wordAx & ~state.wordAf;
        state.wordAx = state.wordCg ^ state.wordAx;
        state.wordCg = state.wordBv & ~state.wordT;
        state.wordCg = state.wordD ^ state.wordCg;
        state.wordCg = state.wordCg & state.wordL;
        state.wordCg = state.wordBG ^ state.wordCg;
        state.wordBw = state.wordCg ^ state.wordBw;
        // wordBm's entry value is narrowed by wordT and XORed with wordAN only after all earlier
        // reads of the old wordBm, and the new wordAN is then passed through wordAZ and wordBV
        // into wordUpperQ.
        state.wordBm = state.wordBm & ~state.wordT;
        state.wordBm = state.wordAN ^ state.wordBm;
        state.wordAN = state.wordL & ~state.wordBm;
        state.wordAN = state.wordBl ^ state.wordAN;
        state.wordAZ = state.wordAN ^ state.wordAZ;
        state.wordBV = state.wordAZ ^ state.wordBV;
        state.wordUpperQ = state.wordBV ^ state.wordUpperQ;
        // wordBM, last set to wordL OR (wordD AND NOT wordT), is XORed with the new wordBm and
        // carried through wordBd and wordAR into wordUpperM.
        state.wordBM = state.wordBm ^ state.wordBM;
        state.wordBd = state.wordBM ^ state.wordBd;
        state.wordAR = state.wordBd ^ state.wordAR;
        state.wordUpperM = state.wordAR ^ state.wordUpperM;
        // wordCh is updated from its entry value and kept: besides feeding wordY here, it is XORed
        // into wordAJ at the start of the wordUpperS chain.
        state.wordCh = state.wordT | state.wordCh;
        state.wordCh = state.wordBv ^ state.wordCh;
        state.wordCd = state.wordCh ^ state.wordCd;
        state.wordCd = state.wordCd & ~state.wordAf;
        state.wordCd = state.wordCf ^ state.wordCd;
        state.wordCd = state.wordUpperB & ~state.wordCd;
        state.wordCd = state.wordBw ^ state.wordCd;
        state.wordY = state.wordCd ^ state.wordY;
        // With wordY updated, wordAP, which held wordBF OR wordC, becomes (wordC OR wordY) XOR
        // (wordBF OR wordC), and wordCc is rebuilt from it under the wordUpperG mask.
        state.wordCd = state.wordC | state.wordY;
        state.wordAP = state.wordCd ^ state.wordAP;
        state.wordCc = state.wordAP ^ state.wordCc;
        state.wordCc = state.wordUpperG & ~state.wordCc;
        state.wordCd = state.wordBF | state.wordCd;
        state.wordCd = state.wordBT | state.wordCd;
        state.wordAL = state.wordY & state.wordAL;
        state.wordAL = state.wordUpperG ^ state.wordAL;
        // wordBv = wordC XOR wordY is the base here: wordBd becomes (wordBv AND NOT wordBF) XOR
        // wordC, while wordBM and wordBm take the XOR and the AND NOT of wordBv with wordBF.
        state.wordBw = state.wordBF | state.wordY;
        state.wordCf = state.wordY & state.wordBq;
        state.wordBv = state.wordC ^ state.wordY;
        state.wordAR = state.wordBT | state.wordBv;
        state.wordBd = state.wordBv & ~state.wordBF;
        state.wordBd = state.wordC ^ state.wordBd;
        state.wordBM = state.wordBv ^ state.wordBF;
        state.wordBm = state.wordBv & ~state.wordBF;
        state.wordBV = state.wordY & state.wordUpperG;
        state.wordBV = state.wordA | state.wordBV;
        state.wordBV = state.wordAL ^ state.wordBV;
        // wordAL = wordC AND NOT wordY is kept through three uses, masked into wordAZ, XORed into
        // wordCd and ORed with wordY to form wordAN, before being narrowed in place.
        state.wordAL = state.wordC & ~state.wordY;
        state.wordAZ = state.wordAL & ~state.wordBF;
        state.wordAZ = state.wordAZ & ~state.wordBT;
        state.wordCd = state.wordAL ^ state.wordCd;
        state.wordCd = state.wordUpperG & ~state.wordCd;
        state.wordAN = state.wordAL | state.wordY;
        state.wordBl = state.wordAN ^ state.wordBF;
        state.wordAZ = state.wordBl ^ state.wordAZ;
        state.wordAL = state.wordAL & ~state.wordBT;
        state.wordAL = state.wordAP ^ state.wordAL;
        state.wordAL = state.wordUpperG & state.wordAL;
        state.wordAL = state.wordAZ ^ state.wordAL;
        // wordAZ = wordY AND wordC; its AND NOT with wordBF, XORed back, gives wordBl = wordAZ AND
        // wordBF.
        state.wordAZ = state.wordY & state.wordC;
        state.wordAP = state.wordAZ & ~state.wordBT;
        state.wordAP = state.wordBd ^ state.wordAP;
        state.wordAP = state.wordUpperG & ~state.wordAP;
        state.wordBl = state.wordAZ & ~state.wordBF;
        state.wordBl = state.wordAZ ^ state.wordBl;
        state.wordAR = state.wordBl ^ state.wordAR;
        state.wordAR = state.wordUpperG & ~state.wordAR;
        state.wordBl = state.wordBl & ~state.wordBT;
        state.wordBl = state.wordBw ^ state.wordBl;
        state.wordAP = state.wordBl ^ state.wordAP;
        state.wordAZ = state.wordBT | state.wordAZ;
        state.wordAZ = state.wordBM ^ state.wordAZ;
        state.wordCd = state.wordAZ ^ state.wordCd;
        state.wordAZ = state.wordCi ^ state.wordY;
        state.wordBM = state.wordY & ~state.wordBq;
        state.wordBM = state.wordBU ^ state.wordBM;
        state.wordBl = state.wordY & state.wordBU;
        state.wordCb = state.wordBl ^ state.wordCb;
        state.wordBl = state.wordY & ~state.wordBF;
        state.wordBK = state.wordY ^ state.wordBK;
        state.wordBw = state.wordBT & ~state.wordBK;
        state.wordBw = state.wordBd ^ state.wordBw;
        state.wordAR = state.wordBw ^ state.wordAR;
        state.wordBw = state.wordY & ~state.wordCi;
        state.wordBw = state.wordCi ^ state.wordBw;
        state.wordBj = state.wordY & ~state.wordBj;
        state.wordBj = state.wordBq ^ state.wordBj;
        // wordBd = wordY AND NOT wordC, so wordY AND NOT wordBd is wordY AND wordC; with
        // wordY=1100 and wordC=1010 wordBd is 0100 and wordCg is 1000.
        state.wordBd = state.wordY & ~state.wordC;
        state.wordCg = state.wordY & ~state.wordBd;
        state.wordBG = state.wordBF | state.wordCg;
        state.wordBG = state.wordBv ^ state.wordBG;
        state.wordBG = state.wordBG & ~state.wordBT;
        state.wordBG = state.wordBK ^ state.wordBG;
        state.wordCc = state.wordBG ^ state.wordCc;
        state.wordBm = state.wordCg ^ state.wordBm;
        state.wordBl = state.wordCg ^ state.wordBl;
        // wordCg becomes wordBd AND wordBF, and just below wordBK is set to wordBF AND NOT wordBd
        // by the matching OR-then-XOR pattern.
        state.wordCg = state.wordBd & ~state.wordBF;
        state.wordCg = state.wordBd ^ state.wordCg;
        state.wordBG = state.wordUpperG & ~state.wordCg;
        state.wordBK = state.wordBF | state.wordBd;
        state.wordBK = state.wordBd ^ state.wordBK;
        state.wordBK = state.wordBT & ~state.wordBK;
        state.wordBK = state.wordBv ^ state.wordBK;
        state.wordBG = state.wordBK ^ state.wordBG;
        state.wordBK = state.wordBT | state.wordBd;
        state.wordBK = state.wordBl ^ state.wordBK;
        state.wordBK = state.wordUpperG & state.wordBK;
        state.wordBK = state.wordCg ^ state.wordBK;
        state.wordBd = state.wordBF | state.wordBd;
        state.wordBd = state.wordAN ^ state.wordBd;
        state.wordBd = state.wordBT | state.wordBd;
        state.wordBd = state.wordBm ^ state.wordBd;
        // After this final XOR with wordUpperG, wordBd is not written again until it is combined
        // with wordAR at the wordUpperO step.
        state.wordBd = state.wordBd ^ state.wordUpperG;
        // Most words in this run take the form wordA OR x, XORed with another term, so in lanes
        // where wordA is 1 the result is the complement of that other term.
        state.wordBm = state.wordY & ~state.wordAy;
        state.wordBm = state.wordAB ^ state.wordBm;
        state.wordAN = state.wordA | state.wordBm;
        state.wordAN = state.wordBj ^ state.wordAN;
        state.wordBm = state.wordA | state.wordBm;
        state.wordBm = state.wordAy ^ state.wordBm;
        state.wordBj = state.wordY & ~state.wordUpperG;
        state.wordBj = state.wordBq ^ state.wordBj;
        state.wordBj = state.wordA | state.wordBj;
        state.wordBj = state.wordBM ^ state.wordBj;
        state.wordAB = state.wordY & ~state.wordAB;
        state.wordAB = state.wordCi ^ state.wordAB;
        state.wordAB = state.wordA | state.wordAB;
        state.wordAB = state.wordCf ^ state.wordAB;
        state.wordCf = state.wordY & ~state.wordUpperG;
        state.wordCf = state.wordUpperG ^ state.wordCf;
        // wordCi is taken from wordCf before wordCf is ORed with wordA in place; where wordA is 1
        // wordCi ends as wordY.
        state.wordCi = state.wordCf & ~state.wordA;
        state.wordCi = state.wordY ^ state.wordCi;
        state.wordCf = state.wordA | state.wordCf;
        state.wordAy = state.wordY & state.wordAy;
        state.wordAy = state.wordUpperG ^ state.wordAy;
        state.wordCf = state.wordAy ^ state.wordCf;
        state.wordBM = state.wordA | state.wordAy;
        state.wordBM = state.wordAZ ^ state.wordBM;
        state.wordBq = state.wordY & ~state.wordUpperG;
        state.wordBq = state.wordA | state.wordBq;
        state.wordBq = state.wordBw ^ state.wordBq;
        // Unlike its neighbours, wordBU is masked with AND wordA, so in lanes where wordA is 0 it
        // ends as wordAZ, which holds wordCi XOR wordY.
        state.wordBU = state.wordY & state.wordBU;
        state.wordBU = state.wordQ ^ state.wordBU;
        state.wordBU = state.wordA & state.wordBU;
        state.wordBU = state.wordAZ ^ state.wordBU;
        // wordAJ combines the held wordCh with its own entry value, is forced to 1 where wordAf is
        // 1 before wordBe is XORed in, and is masked by wordUpperB and XORed with wordAx before
        // reaching wordUpperS.
        state.wordAJ = state.wordCh ^ state.wordAJ;
        state.wordAJ = state.wordAf | state.wordAJ;
        state.wordAJ = state.wordBe ^ state.wordAJ;
        state.wordAJ = state.wordAJ & state.wordUpperB;
        state.wordAJ = state.wordAx ^ state.wordAJ;
        state.wordUpperS = state.wordAJ ^ state.wordUpperS;
        // From wordUpperS, wordG, wordUpperC and wordUpperK a new group is derived. wordBe reduces
        // to wordAx AND wordUpperC AND NOT wordUpperK, while wordCh and the narrowed wordAx end
        // equal.
        state.wordAJ = state.wordUpperS & ~state.wordG;
        state.wordAx = state.wordG & ~state.wordUpperS;
        state.wordBe = state.wordAx & ~state.wordUpperC;
        state.wordBe = state.wordAx ^ state.wordBe;
        state.wordBe = state.wordBe & ~state.wordUpperK;
        state.wordAx = state.wordAx & ~state.wordUpperC;
        state.wordAx = state.wordAJ ^ state.wordAx;
        state.wordCh = state.wordAx & ~state.wordUpperK;
        state.wordAx = state.wordAx & ~state.wordUpperK;
        state.wordAZ = state.wordUpperS ^ state.wordG;
        state.wordBw = state.wordAZ & ~state.wordUpperC;
        // wordCg = wordUpperS AND wordG, so wordBl, wordG AND NOT wordCg, is wordG AND NOT
        // wordUpperS; with wordUpperS=1100 and wordG=1010 these are 1000 and 0010.
        state.wordCg = state.wordUpperS & state.wordG;
        state.wordBl = state.wordG & ~state.wordCg;
        state.wordAt = state.wordBl ^ state.wordAt;
        state.wordBv = state.wordUpperC | state.wordBl;
        state.wordBv = state.wordAJ ^ state.wordBv;
        state.wordBv = state.wordBv ^ state.wordUpperK;
        state.wordBh = state.wordBl ^ state.wordBh;
        state.wordBE = state.wordBh & ~state.wordUpperK;
        state.wordAx = state.wordBh ^ state.wordAx;
        state.wordN = state.wordCg ^ state.wordN;
        state.wordCe = state.wordN ^ state.wordCe;
        state.wordAO = state.wordCg & ~state.wordUpperC;
        state.wordAO = state.wordAO & ~state.wordUpperK;
        state.wordAO = state.wordBl ^ state.wordAO;
        state.wordBl = state.wordUpperC | state.wordCg;
        // wordAp = wordG OR wordUpperS; (wordUpperC OR wordAp) XOR wordAp gives wordUpperC AND NOT
        // wordAp, which is XORed with wordUpperK to form wordBt.
        state.wordAp = state.wordG | state.wordUpperS;
        state.wordBk = state.wordAp & ~state.wordUpperC;
        state.wordBt = state.wordUpperC | state.wordAp;
        state.wordBt = state.wordAp ^ state.wordBt;
        state.wordBt = state.wordBt ^ state.wordUpperK;
        state.wordAh = state.wordUpperC | state.wordAp;
        state.wordAh = state.wordAJ ^ state.wordAh;
        // Here wordAh is folded into the wordAu set much earlier as wordG OR wordUpperK; the sum
        // is held until it is masked by wordAi and sent on to wordX.
        state.wordAu = state.wordAh ^ state.wordAu;
        state.wordAh = state.wordAp & ~state.wordUpperC;
        state.wordAh = state.wordCg ^ state.wordAh;
        state.wordAh = state.wordAh & ~state.wordUpperK;
        state.wordAJ = state.wordAp & ~state.wordG;
        state.wordCh = state.wordAJ ^ state.wordCh;
        state.wordBw = state.wordAJ ^ state.wordBw;
        state.wordBy = state.wordBw ^ state.wordBy;
        state.wordBw = state.wordUpperK & ~state.wordBw;
        state.wordBw = state.wordBh ^ state.wordBw;
        state.wordBh = state.wordUpperC | state.wordAJ;
        state.wordBh = state.wordCg ^ state.wordBh;
        state.wordBE = state.wordBh ^ state.wordBE;
        state.wordBk = state.wordAJ ^ state.wordBk;
        state.wordBk = state.wordUpperK | state.wordBk;
        state.wordBk = state.wordN ^ state.wordBk;
        // wordAp is widened by wordUpperC in place only after its last AND NOT use above, then
        // XORed with wordAZ (wordUpperS XOR wordG) and folded into wordAh.
        state.wordAp = state.wordUpperC | state.wordAp;
        state.wordAp = state.wordAZ ^ state.wordAp;
        state.wordAh = state.wordAp ^ state.wordAh;
        // wordUpperW is read one last time for its earlier value, combined with the entry values
        // of wordAA and wordAr, then passes through wordAI, together with the wordBB held since
        // the wordUpperW gating, into wordB.
        state.wordUpperW = state.wordAA & state.wordUpperW;
        state.wordUpperW = state.wordAr ^ state.wordUpperW;
        state.wordAI = state.wordUpperW | state.wordAI;
        state.wordAI = state.wordBB ^ state.wordAI;
        state.wordB = state.wordAI ^ state.wordB;
        // wordAI = wordR AND wordB, so wordR AND NOT wordAI is wordR AND NOT wordB. wordAv, still
        // holding wordZ OR wordR from near the start, absorbs wordAI and goes on to wordBD, which
        // is then held until the wordUpperO step.
        state.wordAI = state.wordR & state.wordB;
        state.wordBB = state.wordR & ~state.wordAI;
        state.wordBB = state.wordZ | state.wordBB;
        state.wordBB = state.wordUpperH & state.wordBB;
        state.wordAv = state.wordAI ^ state.wordAv;
        state.wordAv = state.wordUpperH & ~state.wordAv;
        state.wordBD = state.wordAv ^ state.wordBD;
        state.wordBD = state.wordAl | state.wordBD;
        // wordAI AND NOT wordZ, XORed with wordAI, leaves wordAI AND wordZ; this value is then
        // split by wordUpperH into the lanes where it is 1 and where it is 0.
        state.wordAv = state.wordAI & ~state.wordZ;
        state.wordAv = state.wordAI ^ state.wordAv;
        state.wordAI = state.wordUpperH & state.wordAv;
        state.wordAv = state.wordUpperH & ~state.wordAv;
        // From here wordUpperW is a scratch word whose old contents are no longer read; it is set
        // to wordB XOR wordR and rewritten several more times in this block.
        state.wordUpperW = state.wordB ^ state.wordR;
        state.wordAr = state.wordZ | state.wordUpperW;
        // (wordZ OR wordUpperW) XOR wordUpperW equals wordZ AND NOT wordUpperW; with wordZ=1100
        // and wordUpperW=1010 the OR is 1110 and the result 0100. wordAr keeps the plain OR.
        state.wordAA = state.wordZ | state.wordUpperW;
        state.wordAA = state.wordUpperW ^ state.wordAA;
        state.wordAA = state.wordUpperH & ~state.wordAA;
        // wordUpperW AND NOT wordZ, XORed with wordUpperW, leaves wordUpperW AND wordZ in wordAp,
        // which feeds wordAI and wordBB.
        state.wordAp = state.wordUpperW & ~state.wordZ;
        state.wordAp = state.wordUpperW ^ state.wordAp;
        state.wordAI = state.wordAp ^ state.wordAI;
        state.wordBB = state.wordAp ^ state.wordBB;
        state.wordAH = state.wordUpperW ^ state.wordAH;
        state.wordAA = state.wordAH ^ state.wordAA;
        state.wordAA = state.wordJ | state.wordAA;
        state.wordAA = state.wordBB ^ state.wordAA;
        state.wordAA = state.wordAl | state.wordAA;
        state.wordBB = state.wordUpperH & state.wordAH;
        state.wordAH = state.wordAH & ~state.wordUpperH;
        state.wordUpperW = state.wordZ | state.wordUpperW;
        state.wordUpperW = state.wordB ^ state.wordUpperW;
        state.wordAp = state.wordB & ~state.wordR;
        state.wordAp = state.wordAp ^ state.wordZ;
        state.wordAH = state.wordAp ^ state.wordAH;
        state.wordAZ = state.wordZ | state.wordB;
        state.wordAZ = state.wordUpperH & ~state.wordAZ;
        state.wordAZ = state.wordUpperW ^ state.wordAZ;
        state.wordAZ = state.wordAZ & ~state.wordJ;
        // wordUpperW is reassigned to wordB OR wordR, used under wordUpperH for wordN, and then
        // narrowed to wordB AND NOT wordR for wordBB.
        state.wordUpperW = state.wordB | state.wordR;
        state.wordN = state.wordUpperH & state.wordUpperW;
        state.wordN = state.wordAp ^ state.wordN;
        state.wordAZ = state.wordN ^ state.wordAZ;
        state.wordUpperW = state.wordUpperW & ~state.wordR;
        state.wordBB = state.wordUpperW ^ state.wordBB;
        state.wordBB = state.wordJ | state.wordBB;
        state.wordBB = state.wordAI ^ state.wordBB;
        state.wordBB = state.wordAl & state.wordBB;
        // wordAn's entry value is ORed with wordB and XORed into wordAi; the new wordAi is then
        // read throughout the steps down to the wordF update, usually together with wordW, wordAa
        // or wordUpperM.
        state.wordAn = state.wordB | state.wordAn;
        state.wordAn = state.wordAT ^ state.wordAn;
        state.wordAi = state.wordAn ^ state.wordAi;
        state.wordAn = state.wordUpperM | state.wordAi;
        state.wordBy = state.wordAi & ~state.wordBy;
        state.wordBy = state.wordAx ^ state.wordBy;
        state.wordAt = state.wordAi & state.wordAt;
        state.wordAt = state.wordBe ^ state.wordAt;
        state.wordAt = state.wordAt | state.wordAa;
        // wordBe = wordAi AND NOT wordW, so wordW OR wordBe equals wordW OR wordAi.
        state.wordBe = state.wordAi & ~state.wordW;
        state.wordAx = state.wordW | state.wordBe;
        state.wordAQ = state.wordAi & ~state.wordAQ;
        state.wordAQ = state.wordBE ^ state.wordAQ;
        state.wordBl = state.wordAi & ~state.wordBl;
        state.wordBl = state.wordCh ^ state.wordBl;
        state.wordBl = state.wordAa | state.wordBl;
        state.wordCh = state.wordW | state.wordAi;
        state.wordAO = state.wordAi & state.wordAO;
        state.wordAO = state.wordBv ^ state.wordAO;
        state.wordAt = state.wordAO ^ state.wordAt;
        // wordD changes here, well after the many earlier reads of its old value, so those earlier
        // steps must keep running before this update.
        state.wordD = state.wordAt ^ state.wordD;
        state.wordAh = state.wordAi & ~state.wordAh;
        state.wordAh = state.wordBw ^ state.wordAh;
        state.wordBl = state.wordAh ^ state.wordBl;
        state.wordBl = state.wordBl ^ state.wordR;
        // wordBw = wordW AND NOT wordAi, so wordAO becomes wordW AND wordAi, the same value as
        // wordAh; with wordW=1100 and wordAi=1010, wordBw is 0100 and both are 1000.
        state.wordAh = state.wordAi & state.wordW;
        state.wordBw = state.wordW & ~state.wordAi;
        state.wordAt = state.wordUpperM & ~state.wordBw;
        state.wordAO = state.wordW & ~state.wordBw;
        state.wordAu = state.wordAi & state.wordAu;
        state.wordAu = state.wordBt ^ state.wordAu;
        state.wordAu = state.wordAa | state.wordAu;
        state.wordAu = state.wordAQ ^ state.wordAu;
        // wordAu is masked by wordAi, then forced to 1 wherever wordAa is 1 before wordAQ is XORed
        // in, so in those lanes wordX receives NOT wordAQ.
        state.wordX = state.wordAu ^ state.wordX;
        // wordCe is cleared wherever wordAa is 1 before wordBy is XORed in, so in those lanes
        // wordF receives wordBy alone.
        state.wordCe = state.wordAi & state.wordCe;
        state.wordCe = state.wordBk ^ state.wordCe;
        state.wordCe = state.wordCe & ~state.wordAa;
        state.wordCe = state.wordBy ^ state.wordCe;
        state.wordF = state.wordCe ^ state.wordF;
        state.wordCe = state.wordAi ^ state.wordW;
        // wordBx's entry value is ORed with wordB and XORed into wordK; wordBx is then reused
        // twice, the second time as (wordZ OR wordB) XOR wordB, which is wordZ AND NOT wordB.
        state.wordBx = state.wordB | state.wordBx;
        state.wordBx = state.wordAC ^ state.wordBx;
        state.wordK = state.wordBx ^ state.wordK;
        state.wordBx = state.wordB & ~state.wordZ;
        state.wordBx = state.wordR ^ state.wordBx;
        state.wordAv = state.wordBx ^ state.wordAv;
        state.wordBx = state.wordZ | state.wordB;
        state.wordBx = state.wordB ^ state.wordBx;
        state.wordAC = state.wordUpperH & ~state.wordBx;
        state.wordAC = state.wordAr ^ state.wordAC;
        state.wordAC = state.wordJ | state.wordAC;
        // After wordI is updated, several words take the form x = wordI AND x followed by XOR with
        // another term, so where wordI is 0 each result is just that other term; wordAk then ORs,
        // ANDs or AND-NOTs into some of them.
        state.wordBH = state.wordB | state.wordBH;
        state.wordBH = state.wordBW ^ state.wordBH;
        state.wordI = state.wordBH ^ state.wordI;
        state.wordBV = state.wordI & state.wordBV;
        state.wordBV = state.wordBm ^ state.wordBV;
        state.wordBV = state.wordAk & state.wordBV;
        state.wordCb = state.wordI & state.wordCb;
        state.wordCb = state.wordAB ^ state.wordCb;
        state.wordCb = state.wordCb | state.wordAk;
        state.wordAy = state.wordI & state.wordAy;
        state.wordAy = state.wordBJ ^ state.wordAy;
        state.wordAy = state.wordAk | state.wordAy;
        state.wordBq = state.wordI & state.wordBq;
        state.wordBq = state.wordAN ^ state.wordBq;
        state.wordBq = state.wordBq & ~state.wordAk;
        state.wordCf = state.wordI & state.wordCf;
        state.wordCf = state.wordBj ^ state.wordCf;
        state.wordAy = state.wordCf ^ state.wordAy;
        // wordAy combines the wordAk-masked value with wordCf and is folded into wordUpperP; it is
        // later reused for wordF XOR wordUpperB.
        state.wordUpperP = state.wordAy ^ state.wordUpperP;
        state.wordCi = state.wordI & ~state.wordCi;
        state.wordCi = state.wordBM ^ state.wordCi;
        state.wordCb = state.wordCi ^ state.wordCb;
        state.wordUpperB = state.wordCb ^ state.wordUpperB;
        // wordF AND NOT wordUpperB, XORed with wordF, leaves wordF AND wordUpperB in wordCb.
        state.wordCb = state.wordF & ~state.wordUpperB;
        state.wordCb = state.wordF ^ state.wordCb;
        state.wordBM = state.wordUpperB | state.wordF;
        state.wordAy = state.wordF ^ state.wordUpperB;
        state.wordCf = state.wordF & ~state.wordUpperB;
        state.wordBV = state.wordCi ^ state.wordBV;
        state.wordUpperF = state.wordBV ^ state.wordUpperF;
        state.wordBg = state.wordI & state.wordBg;
        state.wordBg = state.wordBU ^ state.wordBg;
        state.wordBq = state.wordBg ^ state.wordBq;
        // wordAG is updated only after its earlier uses as a mask in the wordUpperL block; wordBq
        // and wordBg are then rebuilt as wordF OR wordAG and wordF AND NOT wordAG.
        state.wordAG = state.wordBq ^ state.wordAG;
        state.wordBq = state.wordF | state.wordAG;
        state.wordBg = state.wordF & ~state.wordAG;
        // wordAm's entry value, masked by NOT wordB and XORed with the entry value of wordBP,
        // reaches wordAg; the new wordAg, wordUpperI and wordUpperQ then produce the masks used
        // throughout the wordUpperA block.
        state.wordAm = state.wordAm & ~state.wordB;
        state.wordAm = state.wordBP ^ state.wordAm;
        state.wordAg = state.wordAm ^ state.wordAg;
        state.wordAm = state.wordUpperQ & state.wordAg;
        state.wordBP = state.wordUpperI ^ state.wordAg;
        state.wordBU = state.wordUpperQ & state.wordBP;
        state.wordBV = state.wordUpperI & ~state.wordAg;
        state.wordCi = state.wordAg | state.wordBV;
        state.wordBj = state.wordUpperI | state.wordAg;
        // wordAN = wordAg AND NOT wordUpperI makes wordBJ, wordAg AND NOT wordAN, equal to wordAg
        // AND wordUpperI.
        state.wordAN = state.wordAg & ~state.wordUpperI;
        state.wordBJ = state.wordAg & ~state.wordAN;
        state.wordAB = state.wordUpperY & ~state.wordAN;
        // wordBm = wordB AND NOT wordZ feeds two chains: here it leads through wordBH and the held
        // wordBD into wordUpperO, and later it is masked by wordUpperH on the way to wordUpperA.
        state.wordBm = state.wordB & ~state.wordZ;
        state.wordBH = state.wordBm & ~state.wordUpperH;
        state.wordBH = state.wordJ | state.wordBH;
        state.wordBH = state.wordAH ^ state.wordBH;
        state.wordBD = state.wordBH ^ state.wordBD;
        state.wordUpperO = state.wordBD ^ state.wordUpperO;
        // wordBK, last set in the wordY block, is masked by the new wordUpperO and passed into
        // wordP; wordAR and wordAP follow similar patterns into wordUpperL and wordT, while wordAL
        // goes to wordCc.
        state.wordBK = state.wordUpperO & ~state.wordBK;
        state.wordBK = state.wordBG ^ state.wordBK;
        state.wordP = state.wordBK ^ state.wordP;
        state.wordBK = state.wordP & ~state.wordX;
        state.wordBG = state.wordUpperF | state.wordP;
        state.wordBD = state.wordP & state.wordX;
        state.wordAL = state.wordUpperO & ~state.wordAL;
        state.wordAL = state.wordCc ^ state.wordAL;
        state.wordAL = state.wordAL ^ state.wordB;
        state.wordCc = state.wordAL & state.wordBl;
        state.wordAR = state.wordUpperO & ~state.wordAR;
        state.wordAR = state.wordBd ^ state.wordAR;
        state.wordUpperL = state.wordAR ^ state.wordUpperL;
        state.wordAR = state.wordUpperL & ~state.wordF;
        state.wordBd = state.wordF | state.wordUpperL;
        state.wordAP = state.wordUpperO & state.wordAP;
        state.wordAP = state.wordCd ^ state.wordAP;
        state.wordT = state.wordAP ^ state.wordT;
        state.wordAP = state.wordT & ~state.wordUpperB;
        state.wordCd = state.wordUpperB | state.wordT;
        // wordBm is masked by wordUpperH, XORed with wordBx, forced to 1 where wordJ is 1, and
        // combined with wordAv and wordBB before the result goes into wordUpperA.
        state.wordBm = state.wordUpperH & state.wordBm;
        state.wordBm = state.wordBx ^ state.wordBm;
        state.wordBm = state.wordJ | state.wordBm;
        state.wordBm = state.wordAv ^ state.wordBm;
        state.wordBB = state.wordBm ^ state.wordBB;
        state.wordUpperA = state.wordBB ^ state.wordUpperA;
        // wordUpperA combined with wordAg, wordUpperI, wordUpperQ, wordBF and wordC yields a large
        // family of terms; most are later masked by wordUpperY, wordBb, wordK or wordE before
        // being XORed into wordH, wordV, wordAf, wordUpperV or wordUpperN.
        state.wordBB = state.wordUpperA & ~state.wordBj;
        state.wordBB = state.wordUpperQ & state.wordBB;
        state.wordAv = state.wordUpperA & ~state.wordAg;
        state.wordAv = state.wordUpperQ | state.wordAv;
        state.wordBj = state.wordBj ^ state.wordUpperA;
        state.wordBB = state.wordBj ^ state.wordBB;
        state.wordBx = state.wordUpperA & state.wordUpperI;
        state.wordBx = state.wordAg ^ state.wordBx;
        state.wordBx = state.wordUpperQ & state.wordBx;
        state.wordBH = state.wordUpperA & ~state.wordAN;
        state.wordBH = state.wordBV ^ state.wordBH;
        state.wordAH = state.wordUpperQ & state.wordBH;
        state.wordAH = state.wordBJ ^ state.wordAH;
        state.wordBW = state.wordUpperA & state.wordCi;
        state.wordBW = state.wordUpperI ^ state.wordBW;
        state.wordAm = state.wordBW ^ state.wordAm;
        state.wordAm = state.wordUpperY & state.wordAm;
        // wordBW = wordBF OR wordUpperA is ORed with wordC into both wordAr and wordBW, and then
        // wordBW XOR wordUpperA leaves (wordBF OR wordC) AND NOT wordUpperA.
        state.wordBW = state.wordBF | state.wordUpperA;
        state.wordAr = state.wordC | state.wordBW;
        state.wordBW = state.wordC | state.wordBW;
        state.wordBW = state.wordUpperA ^ state.wordBW;
        state.wordBy = state.wordUpperA & ~state.wordUpperI;
        state.wordBy = state.wordBP ^ state.wordBy;
        state.wordBk = state.wordUpperQ & state.wordBy;
        state.wordBy = state.wordBy & ~state.wordUpperQ;
        state.wordAu = state.wordUpperA & ~state.wordBJ;
        state.wordAu = state.wordAg ^ state.wordAu;
        state.wordAQ = state.wordUpperA & state.wordBF;
        state.wordBt = state.wordAQ & ~state.wordUpperI;
        state.wordBt = state.wordBo ^ state.wordBt;
        state.wordBt = state.wordBt & ~state.wordBb;
        state.wordBv = state.wordAQ & ~state.wordC;
        // These steps select per lane: where wordUpperI is 1 wordBE ends as NOT wordAQ, and where
        // it is 0 the two XORs with wordAQ cancel and wordBE ends as wordC; wordBb then forces
        // lanes to 1.
        state.wordBE = state.wordAQ ^ state.wordC;
        state.wordBE = state.wordBE | state.wordUpperI;
        state.wordBE = state.wordAQ ^ state.wordBE;
        state.wordBE = state.wordBb | state.wordBE;
        state.wordAT = state.wordUpperA & ~state.wordAN;
        state.wordAT = state.wordAN ^ state.wordAT;
        state.wordAT = state.wordAT & ~state.wordUpperQ;
        state.wordAT = state.wordBH ^ state.wordAT;
        state.wordAB = state.wordAT ^ state.wordAB;
        state.wordAT = state.wordBF ^ state.wordUpperA;
        state.wordAr = state.wordAT ^ state.wordAr;
        state.wordBH = state.wordUpperI & state.wordAr;
        state.wordBH = state.wordBb | state.wordBH;
        state.wordAr = state.wordUpperI & ~state.wordAr;
        state.wordAI = state.wordC | state.wordAT;
        state.wordUpperW = state.wordAI | state.wordUpperI;
        state.wordUpperW = state.wordBW ^ state.wordUpperW;
        state.wordBE = state.wordUpperW ^ state.wordBE;
        state.wordBE = state.wordK & state.wordBE;
        state.wordAI = state.wordAI & ~state.wordUpperI;
        state.wordUpperW = state.wordUpperA & ~state.wordBF;
        state.wordAS = state.wordUpperW ^ state.wordAS;
        state.wordAS = state.wordAS & ~state.wordBb;
        state.wordBW = state.wordUpperW ^ state.wordC;
        state.wordUpperW = state.wordUpperA & ~state.wordUpperW;
        state.wordUpperW = state.wordC | state.wordUpperW;
        state.wordUpperW = state.wordAQ ^ state.wordUpperW;
        state.wordUpperW = state.wordUpperI & ~state.wordUpperW;
        state.wordUpperW = state.wordAT ^ state.wordUpperW;
        // wordUpperA AND wordAN, XORed with wordAN, leaves wordAN AND NOT wordUpperA before the
        // wordUpperQ mask.
        state.wordN = state.wordUpperA & state.wordAN;
        state.wordN = state.wordAN ^ state.wordN;
        state.wordN = state.wordUpperQ & ~state.wordN;
        state.wordN = state.wordBj ^ state.wordN;
        state.wordAm = state.wordN ^ state.wordAm;
        state.wordN = state.wordUpperA & ~state.wordUpperI;
        state.wordN = state.wordAg ^ state.wordN;
        state.wordBy = state.wordN ^ state.wordBy;
        state.wordBy = state.wordUpperY & ~state.wordBy;
        state.wordBj = state.wordUpperQ & ~state.wordN;
        state.wordBj = state.wordAu ^ state.wordBj;
        state.wordBj = state.wordUpperY & state.wordBj;
        // wordUpperA AND NOT wordBP, XORed with wordBP, gives wordBP OR wordUpperA; with
        // wordBP=1100 and wordUpperA=1010 the first step yields 0010 and the result 1110.
        state.wordAu = state.wordUpperA & ~state.wordBP;
        state.wordAu = state.wordBP ^ state.wordAu;
        state.wordBU = state.wordAu ^ state.wordBU;
        state.wordBU = state.wordUpperY & ~state.wordBU;
        state.wordBU = state.wordAH ^ state.wordBU;
        // Lanes where wordE is 1 are forced to 1 in wordBU, so there wordH receives NOT wordBj;
        // the wordBP chain into wordV uses the same OR with wordE, giving NOT wordBy in those
        // lanes.
        state.wordBU = state.wordE | state.wordBU;
        state.wordAu = state.wordUpperQ & ~state.wordAu;
        state.wordAH = state.wordUpperA & ~state.wordBV;
        state.wordAH = state.wordBP ^ state.wordAH;
        state.wordAH = state.wordUpperQ | state.wordAH;
        state.wordAH = state.wordN ^ state.wordAH;
        state.wordBj = state.wordAH ^ state.wordBj;
        state.wordBU = state.wordBj ^ state.wordBU;
        state.wordH = state.wordBU ^ state.wordH;
        state.wordBG = state.wordH & state.wordBG;
        state.wordBU = state.wordUpperA & ~state.wordUpperI;
        state.wordBU = state.wordBJ ^ state.wordBU;
        state.wordBJ = state.wordUpperQ & ~state.wordBU;
        state.wordBJ = state.wordBU ^ state.wordBJ;
        state.wordBU = state.wordUpperA & state.wordAg;
        state.wordBU = state.wordBP ^ state.wordBU;
        state.wordBP = state.wordUpperQ & state.wordBU;
        state.wordBP = state.wordUpperI ^ state.wordBP;
        state.wordBP = state.wordUpperY & state.wordBP;
        state.wordBP = state.wordBx ^ state.wordBP;
        state.wordBP = state.wordE | state.wordBP;
        state.wordAv = state.wordBU ^ state.wordAv;
        state.wordBy = state.wordAv ^ state.wordBy;
        state.wordBP = state.wordBy ^ state.wordBP;
        state.wordV = state.wordBP ^ state.wordV;
        // wordBP = wordUpperL AND NOT wordV makes wordBy, wordUpperL AND NOT wordBP, equal to
        // wordUpperL AND wordV; these, with wordF and wordAG, build wordAv, wordAH, wordBg, wordAR
        // and wordBq.
        state.wordBP = state.wordUpperL & ~state.wordV;
        state.wordBy = state.wordUpperL & ~state.wordBP;
        state.wordBd = state.wordBP ^ state.wordBd;
        state.wordBd = state.wordBd & ~state.wordAG;
        state.wordBd = state.wordV ^ state.wordBd;
        state.wordAv = state.wordF | state.wordBP;
        state.wordAv = state.wordUpperL ^ state.wordAv;
        state.wordAv = state.wordAG | state.wordAv;
        state.wordBU = state.wordF | state.wordBP;
        state.wordBx = state.wordBP & ~state.wordF;
        state.wordBj = state.wordV & ~state.wordUpperL;
        state.wordAH = state.wordF | state.wordBj;
        state.wordN = state.wordF | state.wordBj;
        state.wordN = state.wordBy ^ state.wordN;
        state.wordBy = state.wordUpperL | state.wordBj;
        state.wordAH = state.wordBy ^ state.wordAH;
        state.wordAH = state.wordAG | state.wordAH;
        state.wordBy = state.wordBy & ~state.wordF;
        state.wordBy = state.wordV ^ state.wordBy;
        state.wordAH = state.wordBy ^ state.wordAH;
        state.wordBj = state.wordBj & ~state.wordF;
        state.wordBj = state.wordBP ^ state.wordBj;
        state.wordBg = state.wordBj ^ state.wordBg;
        state.wordBj = state.wordUpperL | state.wordV;
        state.wordAR = state.wordBj ^ state.wordAR;
        state.wordBj = state.wordAG & ~state.wordAR;
        state.wordBj = state.wordV ^ state.wordBj;
        state.wordAv = state.wordAR ^ state.wordAv;
        // wordAR is first set to wordV XOR wordF and ORed with wordAG into both wordBP and itself,
        // before being XORed with wordN.
        state.wordAR = state.wordV ^ state.wordF;
        state.wordBP = state.wordAR | state.wordAG;
        state.wordBP = state.wordBx ^ state.wordBP;
        state.wordAR = state.wordAR | state.wordAG;
        state.wordAR = state.wordN ^ state.wordAR;
        state.wordN = state.wordV ^ state.wordUpperL;
        state.wordBU = state.wordN ^ state.wordBU;
        state.wordBq = state.wordBU ^ state.wordBq;
        // wordAu picks up wordUpperA AND wordCi, is masked by wordUpperY, XORed with wordBB,
        // cleared where wordE is 1 and XORed with wordAB, so in those lanes wordAf receives wordAB
        // alone.
        state.wordBU = state.wordUpperA & state.wordCi;
        state.wordAu = state.wordBU ^ state.wordAu;
        state.wordAu = state.wordUpperY & state.wordAu;
        state.wordAu = state.wordBB ^ state.wordAu;
        state.wordAu = state.wordAu & ~state.wordE;
        state.wordAu = state.wordAB ^ state.wordAu;
        state.wordAf = state.wordAu ^ state.wordAf;
        // The new wordAf and wordUpperP give repeated copies: wordAu and wordAB both hold wordAf
        // AND NOT wordUpperP, and wordBB, wordBU and wordBy all hold wordAf AND wordUpperP.
        state.wordAu = state.wordAf & ~state.wordUpperP;
        state.wordAB = state.wordAf & ~state.wordUpperP;
        state.wordBB = state.wordAf & state.wordUpperP;
        state.wordBU = state.wordAf & state.wordUpperP;
        state.wordN = state.wordAf & state.wordD;
        state.wordBx = state.wordUpperP ^ state.wordAf;
        state.wordBx = state.wordD & state.wordBx;
        state.wordBy = state.wordAf & state.wordUpperP;
        // wordCi is narrowed by wordUpperA, passed through wordBk, combined with wordUpperY and
        // wordBJ, cleared where wordE is 1 and XORed with wordAm, so in lanes where wordE is 1
        // wordUpperV receives wordAm alone.
        state.wordCi = state.wordUpperA & state.wordCi;
        state.wordCi = state.wordBV ^ state.wordCi;
        state.wordBk = state.wordCi ^ state.wordBk;
        state.wordBk = state.wordUpperY & ~state.wordBk;
        state.wordBk = state.wordBJ ^ state.wordBk;
        state.wordBk = state.wordBk & ~state.wordE;
        state.wordBk = state.wordAm ^ state.wordBk;
        state.wordUpperV = state.wordBk ^ state.wordUpperV;
        // wordBk = wordBF AND NOT wordUpperA, so wordBk OR wordUpperA equals wordBF OR wordUpperA;
        // wordBJ then clears wordC lanes from it and XORs wordBF back.
        state.wordBk = state.wordBF & ~state.wordUpperA;
        state.wordAm = state.wordBk | state.wordUpperA;
        state.wordBJ = state.wordAm & ~state.wordC;
        state.wordBJ = state.wordBF ^ state.wordBJ;
        state.wordAI = state.wordBJ ^ state.wordAI;
        state.wordBH = state.wordAI ^ state.wordBH;
        // wordBE still holds the value masked by wordK; XORing in wordBH and then wordZ gives the
        // word that, with wordBl, produces wordBH, wordAI, wordCi and wordBV, which come in equal
        // pairs.
        state.wordBE = state.wordBH ^ state.wordBE;
        state.wordBE = state.wordBE ^ state.wordZ;
        state.wordBH = state.wordBl | state.wordBE;
        state.wordAI = state.wordBE & ~state.wordBl;
        state.wordCi = state.wordBl | state.wordBE;
        state.wordBV = state.wordBE & ~state.wordBl;
        state.wordAr = state.wordBJ ^ state.wordAr;
        state.wordAm = state.wordAm & ~state.wordC;
        state.wordAm = state.wordAm & ~state.wordUpperI;
        state.wordAm = state.wordBv ^ state.wordAm;
        state.wordAm = state.wordK & ~state.wordAm;
        state.wordBL = state.wordBk ^ state.wordBL;
        state.wordBL = state.wordBL | state.wordUpperI;
        state.wordBL = state.wordC ^ state.wordBL;
        state.wordBL = state.wordBb | state.wordBL;
        state.wordBv = state.wordC | state.wordBk;
        state.wordBv = state.wordBF ^ state.wordBv;
        state.wordAN = state.wordUpperI & state.wordBv;
        state.wordAN = state.wordBW ^ state.wordAN;
        state.wordAN = state.wordAN & ~state.wordBb;
        state.wordAN = state.wordUpperW ^ state.wordAN;
        state.wordBv = state.wordBv & ~state.wordUpperI;
        state.wordBv = state.wordAT ^ state.wordBv;
        state.wordBL = state.wordBv ^ state.wordBL;
        // wordBk AND NOT wordC, XORed with wordBk, leaves wordBk AND wordC, which is masked by
        // wordUpperI, XORed with wordBo (still wordC AND NOT wordBF) and then into the wordBt held
        // from the wordUpperA block.
        state.wordBv = state.wordBk & ~state.wordC;
        state.wordBv = state.wordBk ^ state.wordBv;
        state.wordBv = state.wordUpperI & state.wordBv;
        state.wordBv = state.wordBo ^ state.wordBv;
        state.wordBt = state.wordBv ^ state.wordBt;
        // wordBt is cleared where wordK is 0, so in those lanes the term XORed into wordUpperN is
        // wordAN alone.
        state.wordBt = state.wordK & ~state.wordBt;
        state.wordBt = state.wordAN ^ state.wordBt;
        state.wordUpperN = state.wordBt ^ state.wordUpperN;
        // The method ends by storing combinations of the new wordUpperN and wordUpperF, and of
        // wordC with wordBk, in the shared state, where they remain after processBlock returns;
        // wordBt and wordBv hold the same value, as do wordBo and wordUpperW. With wordUpperN=1100
        // and wordUpperF=1010 these are 0100, 0110 for wordAN, and 1000.
        state.wordBt = state.wordUpperN & ~state.wordUpperF;
        state.wordAN = state.wordUpperF ^ state.wordUpperN;
        state.wordBv = state.wordUpperN & ~state.wordUpperF;
        state.wordBo = state.wordUpperN & state.wordUpperF;
        state.wordUpperW = state.wordUpperN & state.wordUpperF;
        state.wordAp = state.wordC | state.wordBk;
        state.wordAp = state.wordAT ^ state.wordAp;
    }
}
