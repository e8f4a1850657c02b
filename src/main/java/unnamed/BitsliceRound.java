/*
 * Runs one fixed boolean network over the words in a shared CipherState, reading and rewriting its
 * fields in place. Only AND, OR, XOR and AND-NOT are used, with no shifts, arithmetic, branches or
 * lookups, so bit i of every result depends only on bit i of the inputs, and every call executes
 * the same sequence of operations whatever the values. Many fields serve as input, scratch
 * temporary and output in turn. The order of statements is therefore part of the logic: a field
 * keeps its old value for every read above the line that reassigns it. Results stay in the
 * CipherState, where any other holder of the same object sees them after the call.
 */
package unnamed;

/**
 * Implements BlockProcessor only through processBlock, and every effect of a call is a write to
 * fields of the held CipherState; nothing is written to the arrays passed in.
 */
final class BitsliceRound
  implements BlockProcessor
{

  /**
   * Holds the object given to the constructor, not a copy, so every assignment in processBlock
   * changes that caller-owned object directly. It is never reassigned after construction.
   */
  private CipherState state;

  /**
   * Stores the given state without checking it; a null state makes the first field access in
   * processBlock throw NullPointerException.
   */
  BitsliceRound(CipherState state) {
    this.state = state;
  }

  // Bitsliced boolean network over the shared state words; the arguments are not read.
  @Override
  public final void processBlock(byte[] roundKey, byte[] block)
  {
    // w160 is built from its entry value here, read once by the w148 update, and then overwritten
    // by w150 ^ w39; that first value of w160 survives only inside w148.
    state.w160 = state.w120 ^ state.w160;
    state.w160 = state.w160 ^ state.w25;
    // w148 ends up XORed with the entry values of w120, w160 and w25. For example, entry bits 1, 0
    // and 1 give 1 ^ 0 ^ 1 = 0, so that bit of w148 is left unchanged.
    state.w148 = state.w160 ^ state.w148;
    state.w121 = state.w25 & state.w121;
    // Reads the entry value of w150, so it must stay above the next line, which replaces w150 with
    // w1 ^ w55.
    state.w121 = state.w150 ^ state.w121;
    state.w150 = state.w1 ^ state.w55;
    state.w160 = state.w150 ^ state.w39;
    state.w120 = state.w39 | state.w150;
    // w150 ^ (w39 | w150) reduces to w39 & ~w150. With w39 = 1 and w150 = 0 it gives 0 ^ 1 = 1;
    // with w150 = 1 it gives 1 ^ 1 = 0 whatever w39 is.
    state.w120 = state.w150 ^ state.w120;
    state.w73 = state.w120 ^ state.w73;
    // The same OR is rebuilt because w120 was consumed by the XOR into w73 just above and now
    // starts a fresh chain.
    state.w120 = state.w39 | state.w150;
    // AND-NOT keeps a bit only where w63 is clear. For example, w120 = 1100 and w63 = 1010 give
    // 0100.
    state.w120 = state.w120 & ~state.w63;
    state.w120 = state.w155 ^ state.w120;
    state.w145 = state.w120 ^ state.w145;
    // w120 begins a third chain. That chain ends by folding in the w73 updated a few lines up, and
    // it must do so before the next statement reuses w73 as scratch.
    state.w120 = state.w1 & ~state.w39;
    state.w120 = state.w55 ^ state.w120;
    state.w120 = state.w63 | state.w120;
    state.w120 = state.w138 ^ state.w120;
    state.w120 = state.w47 | state.w120;
    state.w120 = state.w73 ^ state.w120;
    state.w73 = state.w1 ^ state.w17;
    state.w73 = state.w73 & state.w25;
    state.w73 = state.w147 ^ state.w73;
    state.w73 = state.w63 & ~state.w73;
    state.w73 = state.w121 ^ state.w73;
    // First XOR of a finished term into a state word. w26 on the next line absorbs the already
    // updated w99, so swapping these two lines would change w26.
    state.w99 = state.w73 ^ state.w99;
    state.w26 = state.w99 ^ state.w26;
    // Both masks are taken from the new w26 and w42 and left untouched for a long stretch. w99 is
    // next read where w153 is XORed into it, and w73 where w125 is XORed into it.
    state.w99 = state.w26 & ~state.w42;
    state.w73 = state.w42 | state.w26;
    // w147 = w55 & w1 is a shared term for the next several statements. When it is finally
    // replaced by w55 & ~w147, that expression equals w55 & ~w1.
    state.w147 = state.w55 & state.w1;
    state.w138 = state.w147 & state.w63;
    state.w138 = state.w141 ^ state.w138;
    state.w138 = state.w138 & ~state.w47;
    state.w135 = state.w147 ^ state.w135;
    state.w70 = state.w135 ^ state.w70;
    state.w70 = state.w47 | state.w70;
    // With w147 still w55 & w1, this gives w55 & w1 & ~w39 before the XOR with w150.
    state.w135 = state.w147 & ~state.w39;
    state.w135 = state.w150 ^ state.w135;
    state.w135 = state.w63 | state.w135;
    state.w135 = state.w160 ^ state.w135;
    state.w85 = state.w135 ^ state.w85;
    state.w85 = state.w85 | state.w31;
    state.w85 = state.w72 ^ state.w85;
    state.w58 = state.w85 ^ state.w58;
    // Both masks use the freshly updated w58 and are carried far down. w85 is next used where w132
    // is XORed into it, and w72 where w101 is.
    state.w85 = state.w42 & ~state.w58;
    state.w72 = state.w26 & ~state.w58;
    state.w135 = state.w39 | state.w147;
    state.w135 = state.w91 ^ state.w135;
    state.w91 = state.w147 & ~state.w39;
    // w147 ^ (w147 & ~w39) equals w147 & w39. For example, w147 = 1 and w39 = 0 give 1 ^ 1 = 0.
    state.w91 = state.w147 ^ state.w91;
    state.w150 = state.w91 & ~state.w63;
    state.w150 = state.w89 ^ state.w150;
    state.w138 = state.w150 ^ state.w138;
    state.w138 = state.w138 | state.w31;
    state.w138 = state.w120 ^ state.w138;
    // w60 is updated here and immediately drives a dense block of masks with w6, w14 and w38;
    // every one of them must follow this line to see the new w60.
    state.w60 = state.w138 ^ state.w60;
    state.w138 = state.w6 & state.w60;
    state.w120 = state.w6 & ~state.w60;
    state.w120 = state.w120 & state.w14;
    state.w120 = state.w60 ^ state.w120;
    state.w111 = state.w60 ^ state.w111;
    state.w150 = state.w60 & ~state.w38;
    // w89 and w150 receive the same value and are kept apart because they diverge: w89 is later
    // ORed with w30, while w150 continues into the w161 term.
    state.w89 = state.w6 & state.w150;
    state.w150 = state.w6 & state.w150;
    state.w150 = state.w60 ^ state.w150;
    state.w161 = state.w150 ^ state.w161;
    state.w150 = state.w150 & ~state.w14;
    state.w150 = state.w60 ^ state.w150;
    state.w141 = state.w38 & ~state.w60;
    state.w155 = state.w6 & state.w141;
    // w141 ^ (w6 & w141) equals w141 & ~w6, which the next line then masks with ~w14.
    state.w155 = state.w141 ^ state.w155;
    state.w155 = state.w155 & ~state.w14;
    state.w141 = state.w6 & state.w141;
    state.w141 = state.w14 & ~state.w141;
    state.w141 = state.w111 ^ state.w141;
    // After feeding w141, w111 is reused first as w38 | w60 and then as w38 & w60. Each value is
    // read by the lines below it before the next reassignment.
    state.w111 = state.w38 | state.w60;
    state.w106 = state.w6 & ~state.w111;
    state.w138 = state.w111 ^ state.w138;
    state.w138 = state.w14 & ~state.w138;
    // (w38 | w60) & ~w60 equals w38 & ~w60, and w6 then selects between this value and w111.
    state.w132 = state.w111 & ~state.w60;
    state.w132 = state.w6 & ~state.w132;
    state.w132 = state.w111 ^ state.w132;
    state.w111 = state.w38 & state.w60;
    state.w97 = state.w111 ^ state.w6;
    state.w97 = state.w14 | state.w97;
    // w60 & ~(w38 & w60) equals w60 & ~w38. w108 is then narrowed twice with w6.
    state.w108 = state.w60 & ~state.w111;
    state.w110 = state.w6 & ~state.w108;
    state.w66 = state.w110 & state.w14;
    state.w110 = state.w14 | state.w110;
    state.w110 = state.w159 ^ state.w110;
    state.w108 = state.w6 & ~state.w108;
    state.w108 = state.w111 ^ state.w108;
    state.w97 = state.w108 ^ state.w97;
    state.w92 = state.w111 ^ state.w92;
    state.w92 = state.w14 & state.w92;
    state.w92 = state.w159 ^ state.w92;
    // w159 was already folded into w110 and w92 above, which therefore saw its entry value; it is
    // now free to become w38 ^ w60.
    state.w159 = state.w38 ^ state.w60;
    state.w136 = state.w6 & ~state.w159;
    state.w136 = state.w111 ^ state.w136;
    state.w138 = state.w136 ^ state.w138;
    state.w159 = state.w159 ^ state.w6;
    state.w66 = state.w159 ^ state.w66;
    // w91 still holds w147 & w39 from the earlier step; it is only reassigned later in the w30
    // block.
    state.w157 = state.w91 ^ state.w157;
    state.w157 = state.w47 | state.w157;
    state.w157 = state.w109 ^ state.w157;
    state.w157 = state.w157 & ~state.w31;
    state.w157 = state.w145 ^ state.w157;
    state.w10 = state.w157 ^ state.w10;
    // Here w147 still holds w55 & w1, so the result is w55 & ~w1. For example, w55 = 1 and w1 = 1
    // give 0.
    state.w147 = state.w55 & ~state.w147;
    state.w147 = state.w39 | state.w147;
    state.w147 = state.w154 ^ state.w147;
    state.w154 = state.w63 & ~state.w147;
    state.w154 = state.w160 ^ state.w154;
    state.w64 = state.w154 ^ state.w64;
    state.w147 = state.w147 & ~state.w63;
    state.w147 = state.w135 ^ state.w147;
    state.w70 = state.w147 ^ state.w70;
    state.w70 = state.w70 & ~state.w31;
    state.w70 = state.w64 ^ state.w70;
    // w8 is updated here and then split into masks with w32 and w24. Several of them repeat one
    // expression because each copy is later changed in a different way.
    state.w8 = state.w70 ^ state.w8;
    state.w70 = state.w8 & ~state.w32;
    state.w64 = state.w8 & state.w32;
    // w147 and w135 start equal and then diverge: w135 later absorbs the w76 term, and w147
    // absorbs the w145 term.
    state.w147 = state.w64 & ~state.w24;
    state.w135 = state.w64 & ~state.w24;
    state.w154 = state.w8 & state.w32;
    state.w160 = state.w8 & ~state.w32;
    // w32 ^ (w8 & ~w32) equals w8 | w32. If w32 = 1 the result is 1; otherwise it is w8.
    state.w160 = state.w32 ^ state.w160;
    state.w157 = state.w8 & state.w32;
    state.w145 = state.w8 & ~state.w32;
    // w109 = w9 & ~w1 is used twice, here into w126 and further down into w67, before being
    // rebuilt for a new chain.
    state.w109 = state.w9 & ~state.w1;
    state.w126 = state.w109 ^ state.w126;
    state.w126 = state.w126 & ~state.w63;
    state.w126 = state.w121 ^ state.w126;
    state.w151 = state.w126 ^ state.w151;
    // w30 changes here, and the following block derives masks from w0, w30 and w54; all of those
    // must come after this update.
    state.w30 = state.w151 ^ state.w30;
    state.w89 = state.w30 | state.w89;
    state.w89 = state.w120 ^ state.w89;
    state.w132 = state.w30 | state.w132;
    state.w132 = state.w108 ^ state.w132;
    state.w155 = state.w30 | state.w155;
    state.w155 = state.w97 ^ state.w155;
    state.w143 = state.w30 ^ state.w143;
    state.w97 = state.w0 | state.w30;
    // (w0 | w30) & ~w30 equals w0 & ~w30.
    state.w108 = state.w97 & ~state.w30;
    state.w120 = state.w54 & ~state.w108;
    state.w120 = state.w0 ^ state.w120;
    state.w151 = state.w54 & ~state.w97;
    // w97 ^ (w54 & ~w97) equals w97 | w54. For example, w97 = 0 and w54 = 1 give 0 ^ 1 = 1.
    state.w151 = state.w97 ^ state.w151;
    state.w126 = state.w54 & ~state.w97;
    state.w121 = state.w0 & state.w30;
    state.w91 = state.w54 & state.w121;
    state.w91 = state.w0 ^ state.w91;
    state.w159 = state.w54 & state.w121;
    state.w136 = state.w54 & state.w121;
    state.w136 = state.w30 ^ state.w136;
    state.w81 = state.w0 & ~state.w30;
    state.w126 = state.w81 ^ state.w126;
    state.w119 = state.w54 & state.w81;
    state.w77 = state.w81 ^ state.w54;
    state.w87 = state.w54 & state.w81;
    state.w87 = state.w30 ^ state.w87;
    state.w96 = state.w54 & state.w81;
    state.w163 = state.w54 & state.w81;
    state.w163 = state.w121 ^ state.w163;
    // w81 is narrowed in place only after every copy of w54 & w81 above has been taken, so those
    // copies used the unmasked w81.
    state.w81 = state.w54 & state.w81;
    // w111 still holds w38 & w60 from the w60 block, since no line in between writes it.
    state.w111 = state.w111 & ~state.w30;
    state.w111 = state.w106 ^ state.w111;
    state.w106 = state.w54 & state.w30;
    state.w106 = state.w121 ^ state.w106;
    state.w164 = state.w30 & ~state.w0;
    state.w119 = state.w164 ^ state.w119;
    state.w164 = state.w54 & state.w164;
    state.w138 = state.w30 | state.w138;
    state.w138 = state.w141 ^ state.w138;
    state.w141 = state.w54 & state.w30;
    state.w141 = state.w0 ^ state.w141;
    state.w161 = state.w161 & ~state.w30;
    state.w161 = state.w92 ^ state.w161;
    state.w110 = state.w110 & ~state.w30;
    state.w110 = state.w66 ^ state.w110;
    // w66 is reassigned only after the line above consumed its previous value into w110.
    state.w66 = state.w0 ^ state.w30;
    state.w92 = state.w54 & ~state.w66;
    state.w164 = state.w66 ^ state.w164;
    state.w96 = state.w66 ^ state.w96;
    state.w66 = state.w54 & ~state.w66;
    state.w66 = state.w0 ^ state.w66;
    // w150 still carries the result of the w60 chain here. w83 is read with its entry value and is
    // not written anywhere in this method.
    state.w150 = state.w150 & ~state.w30;
    state.w150 = state.w83 ^ state.w150;
    state.w67 = state.w109 ^ state.w67;
    state.w122 = state.w67 ^ state.w122;
    state.w95 = state.w122 ^ state.w95;
    state.w95 = state.w33 & ~state.w95;
    state.w95 = state.w13 ^ state.w95;
    // w40 is updated and then masked with w24. w95 and w13 get the same value, as do w122 and w67;
    // each pair diverges later, when one copy is combined with terms from the w2 block.
    state.w40 = state.w95 ^ state.w40;
    state.w95 = state.w24 & ~state.w40;
    state.w13 = state.w24 & ~state.w40;
    state.w122 = state.w40 | state.w24;
    state.w67 = state.w40 | state.w24;
    state.w109 = state.w17 | state.w1;
    // w1 ^ (w17 | w1) equals w17 & ~w1.
    state.w109 = state.w1 ^ state.w109;
    state.w109 = state.w109 & state.w25;
    state.w109 = state.w156 ^ state.w109;
    state.w90 = state.w109 ^ state.w90;
    state.w90 = state.w33 & ~state.w90;
    state.w90 = state.w148 ^ state.w90;
    state.w12 = state.w90 ^ state.w12;
    // w104 and w2 are read with their entry values. w2 is replaced only much later, when the w74
    // chain is XORed into it.
    state.w104 = state.w104 & ~state.w2;
    state.w104 = state.w139 ^ state.w104;
    state.w80 = state.w104 ^ state.w80;
    state.w80 = state.w56 | state.w80;
    state.w80 = state.w124 ^ state.w80;
    // w37 selects the next long run. Each term there is w37 masked against a word, XORed with a
    // partner and sometimes gated by w61 or w130, and all of them need the new w37.
    state.w37 = state.w80 ^ state.w37;
    state.w68 = state.w37 & state.w68;
    state.w68 = state.w18 ^ state.w68;
    state.w68 = state.w68 | state.w61;
    // The entry value of w18 was consumed into w68 on the line above, so w18 can now be rebuilt
    // from w37 & w75, where w75 still holds its entry value.
    state.w18 = state.w37 & state.w75;
    state.w18 = state.w65 ^ state.w18;
    state.w18 = state.w130 | state.w18;
    state.w140 = state.w37 & state.w140;
    state.w140 = state.w94 ^ state.w140;
    state.w78 = state.w37 & ~state.w78;
    state.w78 = state.w128 ^ state.w78;
    state.w74 = state.w37 & state.w74;
    state.w74 = state.w76 ^ state.w74;
    state.w74 = state.w74 | state.w61;
    state.w76 = state.w37 & ~state.w118;
    state.w76 = state.w79 ^ state.w76;
    state.w18 = state.w76 ^ state.w18;
    state.w75 = state.w37 & state.w75;
    state.w75 = state.w144 ^ state.w75;
    state.w75 = state.w130 | state.w75;
    state.w125 = state.w37 & state.w125;
    state.w125 = state.w71 ^ state.w125;
    state.w125 = state.w125 & ~state.w61;
    state.w84 = state.w37 & ~state.w84;
    state.w84 = state.w69 ^ state.w84;
    state.w68 = state.w84 ^ state.w68;
    // w16 changes here and is combined with w8 and w32 below. w68 holds w32 & w16 until it is
    // rebuilt as w16 | w32 further down.
    state.w16 = state.w68 ^ state.w16;
    state.w68 = state.w32 & state.w16;
    state.w157 = state.w68 ^ state.w157;
    state.w157 = state.w24 | state.w157;
    state.w84 = state.w32 & ~state.w68;
    state.w84 = state.w8 & ~state.w84;
    state.w84 = state.w68 ^ state.w84;
    state.w69 = state.w8 & state.w68;
    state.w71 = state.w8 & state.w16;
    state.w144 = state.w71 & ~state.w24;
    state.w144 = state.w160 ^ state.w144;
    state.w71 = state.w24 | state.w71;
    state.w76 = state.w32 & ~state.w16;
    state.w76 = state.w76 ^ state.w8;
    state.w135 = state.w76 ^ state.w135;
    // AND-NOT with w0 gates this term, so it contributes only at bit positions where w0 is clear.
    state.w135 = state.w135 & ~state.w0;
    state.w79 = state.w16 & ~state.w32;
    state.w128 = state.w8 & state.w79;
    state.w128 = state.w68 ^ state.w128;
    state.w128 = state.w24 | state.w128;
    state.w128 = state.w84 ^ state.w128;
    state.w154 = state.w79 ^ state.w154;
    state.w84 = state.w154 & ~state.w24;
    state.w84 = state.w70 ^ state.w84;
    state.w84 = state.w84 & ~state.w0;
    state.w84 = state.w144 ^ state.w84;
    state.w154 = state.w24 & ~state.w154;
    state.w154 = state.w70 ^ state.w154;
    state.w154 = state.w0 | state.w154;
    state.w144 = state.w79 & ~state.w0;
    // w79 is changed in place only after its plain value w16 & ~w32 was used for w128, w154 and
    // w144.
    state.w79 = state.w79 | state.w24;
    state.w68 = state.w16 | state.w32;
    state.w94 = state.w68 ^ state.w8;
    state.w157 = state.w94 ^ state.w157;
    state.w94 = state.w68 & ~state.w32;
    state.w145 = state.w94 ^ state.w145;
    state.w65 = state.w145 | state.w24;
    state.w65 = state.w64 ^ state.w65;
    state.w65 = state.w65 & ~state.w0;
    state.w145 = state.w145 | state.w24;
    state.w145 = state.w76 ^ state.w145;
    state.w154 = state.w145 ^ state.w154;
    state.w145 = state.w8 & ~state.w68;
    state.w145 = state.w68 ^ state.w145;
    state.w145 = state.w24 & ~state.w145;
    state.w145 = state.w160 ^ state.w145;
    state.w144 = state.w145 ^ state.w144;
    // w145 = w16 ^ w32 is reused for four separate terms: w160, w71, w147 and w69.
    state.w145 = state.w16 ^ state.w32;
    state.w160 = state.w8 & state.w145;
    state.w160 = state.w94 ^ state.w160;
    state.w79 = state.w160 ^ state.w79;
    state.w79 = state.w79 & ~state.w0;
    state.w79 = state.w128 ^ state.w79;
    state.w71 = state.w145 ^ state.w71;
    state.w135 = state.w71 ^ state.w135;
    state.w147 = state.w145 ^ state.w147;
    state.w147 = state.w0 | state.w147;
    state.w147 = state.w157 ^ state.w147;
    state.w69 = state.w145 ^ state.w69;
    state.w69 = state.w24 & state.w69;
    state.w69 = state.w70 ^ state.w69;
    state.w65 = state.w69 ^ state.w65;
    state.w115 = state.w37 & state.w115;
    state.w115 = state.w131 ^ state.w115;
    state.w75 = state.w115 ^ state.w75;
    // w118 is still the entry value here; its other read as a gate into w76 also came before this
    // reassignment.
    state.w118 = state.w37 & ~state.w118;
    state.w118 = state.w133 ^ state.w118;
    state.w118 = state.w118 | state.w130;
    state.w107 = state.w37 & ~state.w107;
    state.w107 = state.w114 ^ state.w107;
    state.w107 = state.w107 & ~state.w61;
    state.w107 = state.w78 ^ state.w107;
    // w22 changes here and gates four terms from the w60 block, which are XORed into w29, w33, w51
    // and w55 in turn.
    state.w22 = state.w107 ^ state.w22;
    state.w111 = state.w22 & ~state.w111;
    state.w111 = state.w110 ^ state.w111;
    state.w29 = state.w111 ^ state.w29;
    state.w89 = state.w89 & state.w22;
    state.w89 = state.w150 ^ state.w89;
    state.w33 = state.w89 ^ state.w33;
    state.w132 = state.w22 & ~state.w132;
    state.w132 = state.w138 ^ state.w132;
    state.w51 = state.w132 ^ state.w51;
    state.w161 = state.w22 & ~state.w161;
    state.w161 = state.w155 ^ state.w161;
    state.w55 = state.w161 ^ state.w55;
    state.w117 = state.w37 & ~state.w117;
    state.w117 = state.w142 ^ state.w117;
    state.w118 = state.w117 ^ state.w118;
    state.w117 = state.w59 & state.w118;
    state.w117 = state.w75 ^ state.w117;
    // w62 is updated and becomes the gate for many of the w0/w30/w54 terms built earlier, usually
    // together with w38 and w46.
    state.w62 = state.w117 ^ state.w62;
    state.w117 = state.w163 & ~state.w62;
    state.w117 = state.w66 ^ state.w117;
    state.w117 = state.w38 & ~state.w117;
    state.w66 = state.w120 & ~state.w62;
    state.w66 = state.w136 ^ state.w66;
    state.w97 = state.w97 & ~state.w62;
    state.w97 = state.w91 ^ state.w97;
    state.w97 = state.w38 & ~state.w97;
    state.w87 = state.w87 & ~state.w62;
    state.w87 = state.w120 ^ state.w87;
    state.w91 = state.w62 & ~state.w119;
    state.w91 = state.w121 ^ state.w91;
    state.w151 = state.w151 & ~state.w62;
    state.w151 = state.w30 ^ state.w151;
    state.w97 = state.w151 ^ state.w97;
    state.w97 = state.w46 | state.w97;
    state.w151 = state.w120 & ~state.w62;
    state.w151 = state.w163 ^ state.w151;
    state.w151 = state.w38 & state.w151;
    state.w141 = state.w62 | state.w141;
    state.w141 = state.w77 ^ state.w141;
    state.w151 = state.w141 ^ state.w151;
    state.w97 = state.w151 ^ state.w97;
    state.w11 = state.w97 ^ state.w11;
    state.w65 = state.w65 & ~state.w62;
    state.w65 = state.w154 ^ state.w65;
    // w31 and w55 hold their final values from here on. The next lines form the basic two-input
    // combinations of them, which the w39 block reuses repeatedly.
    state.w31 = state.w65 ^ state.w31;
    state.w65 = state.w31 | state.w55;
    // (w31 | w55) & ~w55 equals w31 & ~w55. For example, w31 = 1 and w55 = 0 give 1, the same
    // value that w77 receives a few lines later.
    state.w97 = state.w65 & ~state.w55;
    state.w151 = state.w55 & state.w31;
    // w55 & ~(w55 & w31) equals w55 & ~w31, which matches w142 below.
    state.w141 = state.w55 & ~state.w151;
    state.w77 = state.w31 & ~state.w55;
    state.w136 = state.w31 ^ state.w55;
    state.w142 = state.w55 & ~state.w31;
    state.w96 = state.w96 & ~state.w62;
    state.w96 = state.w108 ^ state.w96;
    state.w108 = state.w62 | state.w164;
    state.w108 = state.w126 ^ state.w108;
    state.w108 = state.w38 & ~state.w108;
    state.w108 = state.w87 ^ state.w108;
    state.w84 = state.w62 | state.w84;
    state.w84 = state.w135 ^ state.w84;
    // w130 is read with its entry value, as in all its earlier gate uses; it is replaced only by
    // the w113 step further down.
    state.w84 = state.w84 ^ state.w130;
    state.w135 = state.w62 & ~state.w0;
    state.w135 = state.w163 ^ state.w135;
    state.w135 = state.w38 & state.w135;
    state.w135 = state.w91 ^ state.w135;
    state.w135 = state.w46 | state.w135;
    state.w135 = state.w108 ^ state.w135;
    state.w9 = state.w135 ^ state.w9;
    state.w159 = state.w159 & ~state.w62;
    state.w159 = state.w81 ^ state.w159;
    state.w159 = state.w38 & ~state.w159;
    state.w159 = state.w66 ^ state.w159;
    state.w106 = state.w62 | state.w106;
    state.w106 = state.w119 ^ state.w106;
    state.w117 = state.w106 ^ state.w117;
    state.w79 = state.w62 & ~state.w79;
    state.w79 = state.w154 ^ state.w79;
    state.w27 = state.w79 ^ state.w27;
    state.w79 = state.w0 & ~state.w62;
    state.w79 = state.w143 ^ state.w79;
    state.w79 = state.w38 & ~state.w79;
    state.w144 = state.w144 & ~state.w62;
    state.w144 = state.w147 ^ state.w144;
    // w41 is updated, and the following lines copy w33 & w41 or w33 & ~w41 into several words that
    // then stay in the state.
    state.w41 = state.w144 ^ state.w41;
    state.w144 = state.w33 & state.w41;
    state.w147 = state.w33 & state.w41;
    state.w143 = state.w33 & ~state.w41;
    state.w154 = state.w33 & state.w41;
    state.w106 = state.w33 & ~state.w41;
    state.w106 = state.w41 ^ state.w106;
    state.w119 = state.w33 & state.w41;
    state.w66 = state.w33 & state.w41;
    state.w120 = state.w62 | state.w120;
    state.w120 = state.w92 ^ state.w120;
    state.w79 = state.w120 ^ state.w79;
    state.w79 = state.w79 & ~state.w46;
    state.w79 = state.w159 ^ state.w79;
    // w61 is updated. w79 on the next line becomes w61 ^ w31 and is later masked by ~w23 once w23
    // changes.
    state.w61 = state.w79 ^ state.w61;
    state.w79 = state.w61 ^ state.w31;
    state.w121 = state.w62 | state.w121;
    state.w121 = state.w164 ^ state.w121;
    state.w121 = state.w38 & ~state.w121;
    state.w121 = state.w96 ^ state.w121;
    state.w121 = state.w46 | state.w121;
    state.w121 = state.w117 ^ state.w121;
    // Flips the bits of w121 wherever w59 is set. w59 is not written in this method, so every read
    // of it sees the entry value.
    state.w121 = state.w121 ^ state.w59;
    state.w118 = state.w118 | state.w59;
    state.w118 = state.w75 ^ state.w118;
    // w52 is updated and combined with w28, w36 and w44 in the next block. The results are gated
    // by w60, updated earlier in this call, and by w6, which still holds its entry value.
    state.w52 = state.w118 ^ state.w52;
    state.w118 = state.w28 | state.w52;
    state.w118 = state.w36 & ~state.w118;
    state.w118 = state.w52 ^ state.w118;
    state.w75 = state.w52 & ~state.w28;
    // w52 & ~(w52 & ~w28) equals w52 & w28.
    state.w117 = state.w52 & ~state.w75;
    state.w96 = state.w44 | state.w117;
    state.w164 = state.w36 & state.w75;
    state.w164 = state.w75 ^ state.w164;
    state.w152 = state.w75 ^ state.w152;
    state.w152 = state.w152 & ~state.w44;
    state.w152 = state.w123 ^ state.w152;
    state.w152 = state.w6 & state.w152;
    state.w159 = state.w36 & state.w75;
    state.w129 = state.w75 ^ state.w129;
    state.w152 = state.w129 ^ state.w152;
    state.w152 = state.w152 & ~state.w60;
    state.w129 = state.w36 & ~state.w52;
    state.w102 = state.w52 ^ state.w102;
    state.w102 = state.w102 & ~state.w44;
    state.w102 = state.w52 ^ state.w102;
    state.w102 = state.w6 & state.w102;
    state.w102 = state.w118 ^ state.w102;
    state.w102 = state.w60 | state.w102;
    state.w118 = state.w52 & ~state.w44;
    state.w118 = state.w164 ^ state.w118;
    state.w118 = state.w6 & state.w118;
    state.w118 = state.w112 ^ state.w118;
    state.w118 = state.w60 | state.w118;
    state.w112 = state.w28 & ~state.w52;
    state.w120 = state.w36 & ~state.w112;
    state.w120 = state.w52 ^ state.w120;
    state.w120 = state.w44 | state.w120;
    state.w120 = state.w159 ^ state.w120;
    state.w120 = state.w6 & state.w120;
    state.w159 = state.w36 & ~state.w112;
    state.w159 = state.w159 & ~state.w44;
    state.w92 = state.w112 & ~state.w44;
    state.w112 = state.w36 & state.w112;
    state.w112 = state.w28 ^ state.w112;
    state.w112 = state.w112 & state.w44;
    state.w112 = state.w6 & ~state.w112;
    state.w81 = state.w28 & state.w52;
    state.w135 = state.w36 & state.w81;
    state.w135 = state.w52 ^ state.w135;
    state.w135 = state.w135 & ~state.w44;
    state.w135 = state.w164 ^ state.w135;
    state.w135 = state.w6 & ~state.w135;
    state.w81 = state.w81 ^ state.w36;
    state.w81 = state.w81 & state.w44;
    state.w81 = state.w123 ^ state.w81;
    state.w81 = state.w6 & state.w81;
    state.w123 = state.w28 ^ state.w52;
    state.w164 = state.w36 & ~state.w123;
    state.w164 = state.w117 ^ state.w164;
    state.w96 = state.w164 ^ state.w96;
    state.w81 = state.w96 ^ state.w81;
    state.w96 = state.w123 ^ state.w36;
    state.w164 = state.w96 ^ state.w44;
    state.w112 = state.w164 ^ state.w112;
    state.w102 = state.w112 ^ state.w102;
    // w3 is updated before w106 and w102 read it. w102 has just been folded into w3, which frees
    // it for reuse on the next line.
    state.w3 = state.w102 ^ state.w3;
    state.w106 = state.w106 & ~state.w3;
    state.w102 = state.w3 & state.w33;
    state.w129 = state.w123 ^ state.w129;
    state.w159 = state.w129 ^ state.w159;
    state.w135 = state.w159 ^ state.w135;
    state.w118 = state.w135 ^ state.w118;
    // w5 changes, and its combinations with w51 are taken at once; they are read much later, in
    // the w43 block.
    state.w5 = state.w118 ^ state.w5;
    state.w118 = state.w5 ^ state.w51;
    state.w135 = state.w5 | state.w51;
    // (w5 | w51) & ~w51 equals w5 & ~w51, the same value that w129 gets on the next line.
    state.w159 = state.w135 & ~state.w51;
    state.w129 = state.w5 & ~state.w51;
    state.w112 = state.w51 & state.w5;
    state.w164 = state.w51 & ~state.w112;
    state.w117 = state.w36 & state.w123;
    state.w117 = state.w75 ^ state.w117;
    state.w92 = state.w117 ^ state.w92;
    state.w117 = state.w6 & state.w92;
    state.w117 = state.w92 ^ state.w117;
    state.w117 = state.w60 | state.w117;
    state.w117 = state.w81 ^ state.w117;
    // w23 is updated. w79 is masked right after, and w23 later gates w94, w71, w160 and w142 in
    // the w39 block.
    state.w23 = state.w117 ^ state.w23;
    state.w79 = state.w79 & ~state.w23;
    state.w117 = state.w36 & ~state.w123;
    state.w117 = state.w123 ^ state.w117;
    state.w117 = state.w44 | state.w117;
    state.w117 = state.w96 ^ state.w117;
    state.w120 = state.w117 ^ state.w120;
    state.w152 = state.w120 ^ state.w152;
    // Both earlier reads of w17, in the first w1 chains, come before this update, so they used its
    // entry value.
    state.w17 = state.w152 ^ state.w17;
    state.w127 = state.w37 & ~state.w127;
    state.w127 = state.w82 ^ state.w127;
    state.w125 = state.w127 ^ state.w125;
    // w4 changes and, together with w26, w42 and w58, drives the next block. w153 first holds w26
    // & w4 and is rebuilt as w4 | w26 further down.
    state.w4 = state.w125 ^ state.w4;
    state.w149 = state.w4 | state.w149;
    state.w149 = state.w153 ^ state.w149;
    state.w149 = state.w12 & ~state.w149;
    state.w153 = state.w26 & state.w4;
    // w4 & ~(w26 & w4) equals w4 & ~w26.
    state.w125 = state.w4 & ~state.w153;
    state.w127 = state.w42 | state.w125;
    state.w127 = state.w153 ^ state.w127;
    state.w82 = state.w58 | state.w127;
    state.w152 = state.w58 | state.w125;
    state.w73 = state.w125 ^ state.w73;
    state.w125 = state.w125 ^ state.w42;
    state.w120 = state.w42 | state.w153;
    state.w120 = state.w4 ^ state.w120;
    state.w99 = state.w153 ^ state.w99;
    state.w99 = state.w58 | state.w99;
    state.w99 = state.w120 ^ state.w99;
    state.w120 = state.w42 | state.w153;
    // w153 ^ (w42 | w153) equals w42 & ~w153, which w58 then gates on the next line.
    state.w120 = state.w153 ^ state.w120;
    state.w120 = state.w58 | state.w120;
    state.w117 = state.w42 | state.w153;
    state.w96 = state.w101 & state.w4;
    state.w96 = state.w158 ^ state.w96;
    state.w96 = state.w12 & ~state.w96;
    state.w123 = state.w4 & ~state.w42;
    state.w81 = state.w58 | state.w123;
    state.w81 = state.w125 ^ state.w81;
    state.w101 = state.w101 & ~state.w4;
    state.w101 = state.w137 ^ state.w101;
    state.w149 = state.w101 ^ state.w149;
    state.w158 = state.w4 | state.w158;
    state.w158 = state.w116 ^ state.w158;
    state.w116 = state.w26 & ~state.w4;
    state.w103 = state.w4 | state.w103;
    state.w103 = state.w146 ^ state.w103;
    state.w96 = state.w103 ^ state.w96;
    state.w134 = state.w134 & state.w4;
    state.w134 = state.w137 ^ state.w134;
    state.w137 = state.w26 ^ state.w4;
    state.w117 = state.w137 ^ state.w117;
    state.w117 = state.w117 & ~state.w58;
    state.w103 = state.w137 & ~state.w42;
    state.w101 = state.w42 | state.w137;
    state.w101 = state.w116 ^ state.w101;
    state.w72 = state.w101 ^ state.w72;
    state.w101 = state.w137 & ~state.w42;
    state.w101 = state.w26 ^ state.w101;
    state.w98 = state.w98 & ~state.w4;
    state.w98 = state.w146 ^ state.w98;
    state.w98 = state.w12 & state.w98;
    state.w98 = state.w158 ^ state.w98;
    state.w158 = state.w58 & ~state.w98;
    state.w158 = state.w149 ^ state.w158;
    // Many early terms read w63 with its entry value. This is the only line that replaces it, and
    // the later w39 block reads the new value.
    state.w63 = state.w158 ^ state.w63;
    state.w98 = state.w98 & ~state.w58;
    state.w98 = state.w149 ^ state.w98;
    // w53 changes. w98 and w149 both take w53 | w29, and w158 becomes w29 ^ (w53 | w29), which
    // equals w53 & ~w29.
    state.w53 = state.w98 ^ state.w53;
    state.w98 = state.w53 | state.w29;
    state.w149 = state.w53 | state.w29;
    state.w158 = state.w53 | state.w29;
    state.w158 = state.w29 ^ state.w158;
    state.w146 = state.w29 ^ state.w53;
    state.w100 = state.w100 & ~state.w4;
    state.w100 = state.w162 ^ state.w100;
    state.w100 = state.w12 & state.w100;
    state.w100 = state.w134 ^ state.w100;
    state.w134 = state.w58 | state.w100;
    state.w134 = state.w96 ^ state.w134;
    // w35 is updated and crossed with w3 and w11. The pairs w75/w108 and w87/w126 hold equal
    // values.
    state.w35 = state.w134 ^ state.w35;
    state.w134 = state.w3 & ~state.w35;
    // w3 & ~(w3 & ~w35) equals w3 & w35, the same value as w116.
    state.w162 = state.w3 & ~state.w134;
    state.w116 = state.w35 & state.w3;
    state.w125 = state.w35 & ~state.w3;
    // w3 | (w35 & ~w3) equals w3 | w35, the same value as w163.
    state.w92 = state.w3 | state.w125;
    state.w75 = state.w125 & state.w11;
    state.w108 = state.w125 & state.w11;
    state.w91 = state.w35 ^ state.w3;
    state.w163 = state.w35 | state.w3;
    state.w87 = state.w11 & ~state.w163;
    state.w126 = state.w11 & ~state.w163;
    state.w161 = state.w163 & state.w11;
    state.w100 = state.w100 & state.w58;
    state.w100 = state.w96 ^ state.w100;
    state.w49 = state.w100 ^ state.w49;
    state.w100 = state.w4 & ~state.w42;
    state.w100 = state.w137 ^ state.w100;
    state.w120 = state.w100 ^ state.w120;
    state.w100 = state.w4 & ~state.w26;
    state.w96 = state.w100 & ~state.w42;
    state.w96 = state.w153 ^ state.w96;
    state.w155 = state.w100 & ~state.w42;
    state.w155 = state.w100 ^ state.w155;
    state.w117 = state.w155 ^ state.w117;
    state.w100 = state.w100 & ~state.w42;
    state.w100 = state.w137 ^ state.w100;
    state.w82 = state.w100 ^ state.w82;
    state.w100 = state.w4 & ~state.w42;
    state.w100 = state.w153 ^ state.w100;
    state.w100 = state.w100 & ~state.w58;
    // w153 switches to w4 | w26. Every read of its older value, w26 & w4, lies above this line.
    state.w153 = state.w4 | state.w26;
    state.w100 = state.w153 ^ state.w100;
    state.w137 = state.w153 & ~state.w42;
    // w153 ^ (w153 & ~w42) equals w153 & w42.
    state.w137 = state.w153 ^ state.w137;
    state.w137 = state.w58 & state.w137;
    state.w137 = state.w123 ^ state.w137;
    state.w123 = state.w42 | state.w153;
    state.w123 = state.w153 ^ state.w123;
    state.w155 = state.w58 | state.w123;
    state.w155 = state.w127 ^ state.w155;
    state.w152 = state.w123 ^ state.w152;
    state.w127 = state.w123 & state.w58;
    // (w4 | w26) & ~w4 equals w26 & ~w4.
    state.w132 = state.w153 & ~state.w4;
    state.w85 = state.w132 ^ state.w85;
    state.w127 = state.w132 ^ state.w127;
    state.w132 = state.w58 | state.w132;
    state.w132 = state.w123 ^ state.w132;
    state.w103 = state.w153 ^ state.w103;
    state.w103 = state.w58 | state.w103;
    state.w103 = state.w73 ^ state.w103;
    state.w93 = state.w37 & ~state.w93;
    state.w93 = state.w88 ^ state.w93;
    state.w74 = state.w93 ^ state.w74;
    // w2 is updated and crossed with w24, w32, w40 and w10. w88 goes from w2 ^ w40 to w24 ^ w2 and
    // finally to w24 ^ w2 ^ w40.
    state.w2 = state.w74 ^ state.w2;
    state.w74 = state.w26 & ~state.w2;
    state.w74 = state.w2 ^ state.w74;
    state.w93 = state.w2 & ~state.w40;
    state.w88 = state.w2 ^ state.w40;
    state.w73 = state.w2 & ~state.w24;
    state.w153 = state.w73 & ~state.w40;
    state.w122 = state.w73 ^ state.w122;
    state.w122 = state.w32 & ~state.w122;
    state.w73 = state.w2 & ~state.w10;
    state.w123 = state.w40 | state.w2;
    state.w138 = state.w24 & state.w2;
    state.w89 = state.w138 & ~state.w40;
    state.w153 = state.w138 ^ state.w153;
    state.w153 = state.w32 | state.w153;
    state.w123 = state.w138 ^ state.w123;
    state.w123 = state.w123 ^ state.w32;
    state.w150 = state.w2 & ~state.w138;
    state.w111 = state.w40 | state.w150;
    state.w110 = state.w111 & ~state.w32;
    state.w111 = state.w111 | state.w32;
    state.w93 = state.w150 ^ state.w93;
    state.w107 = state.w138 & ~state.w32;
    state.w78 = state.w2 & ~state.w32;
    state.w114 = state.w24 & ~state.w2;
    state.w115 = state.w114 & ~state.w40;
    state.w131 = state.w114 & ~state.w40;
    state.w131 = state.w2 ^ state.w131;
    state.w131 = state.w32 & state.w131;
    state.w131 = state.w150 ^ state.w131;
    state.w95 = state.w114 ^ state.w95;
    state.w95 = state.w95 & ~state.w32;
    state.w114 = state.w24 | state.w2;
    state.w115 = state.w114 ^ state.w115;
    state.w78 = state.w115 ^ state.w78;
    state.w115 = state.w40 | state.w114;
    state.w115 = state.w138 ^ state.w115;
    state.w115 = state.w115 | state.w32;
    state.w115 = state.w114 ^ state.w115;
    state.w114 = state.w40 | state.w114;
    state.w122 = state.w114 ^ state.w122;
    state.w107 = state.w114 ^ state.w107;
    state.w114 = state.w114 | state.w32;
    state.w138 = state.w2 & ~state.w40;
    state.w69 = state.w138 & ~state.w32;
    state.w69 = state.w88 ^ state.w69;
    state.w88 = state.w24 ^ state.w2;
    state.w70 = state.w40 | state.w88;
    state.w70 = state.w70 | state.w32;
    state.w145 = state.w40 | state.w88;
    state.w145 = state.w2 ^ state.w145;
    state.w70 = state.w145 ^ state.w70;
    state.w13 = state.w88 ^ state.w13;
    state.w114 = state.w13 ^ state.w114;
    state.w13 = state.w88 & ~state.w40;
    state.w13 = state.w32 & state.w13;
    state.w13 = state.w138 ^ state.w13;
    state.w67 = state.w88 ^ state.w67;
    state.w95 = state.w67 ^ state.w95;
    state.w89 = state.w88 ^ state.w89;
    state.w153 = state.w89 ^ state.w153;
    state.w88 = state.w88 ^ state.w40;
    state.w110 = state.w88 ^ state.w110;
    state.w113 = state.w113 & ~state.w37;
    state.w113 = state.w133 ^ state.w113;
    // w130 is replaced only here, after all its reads as a gate. The new value combines w113 and
    // w140, both updated earlier in this call.
    state.w130 = state.w113 & ~state.w130;
    state.w130 = state.w140 ^ state.w130;
    state.w140 = state.w59 & state.w130;
    state.w140 = state.w18 ^ state.w140;
    // w34 is updated and gates the w4/w26 terms, and w10 and w86 mask the results in the lines
    // that follow.
    state.w34 = state.w140 ^ state.w34;
    state.w103 = state.w34 | state.w103;
    state.w103 = state.w85 ^ state.w103;
    state.w132 = state.w132 & ~state.w34;
    state.w132 = state.w127 ^ state.w132;
    state.w132 = state.w50 & ~state.w132;
    state.w127 = state.w26 & state.w34;
    state.w85 = state.w127 & ~state.w10;
    state.w140 = state.w34 | state.w2;
    state.w113 = state.w140 | state.w10;
    state.w133 = state.w140 & ~state.w2;
    // w88 and w89 take copies of w26 & ~w133 before the third copy replaces w133 itself, so all
    // three copies use the same input.
    state.w88 = state.w26 & ~state.w133;
    state.w89 = state.w26 & ~state.w133;
    state.w133 = state.w26 & ~state.w133;
    state.w133 = state.w2 ^ state.w133;
    state.w133 = state.w133 & ~state.w10;
    state.w67 = state.w26 & ~state.w140;
    state.w67 = state.w10 | state.w67;
    state.w138 = state.w2 & state.w34;
    state.w89 = state.w138 ^ state.w89;
    state.w145 = state.w89 & ~state.w10;
    state.w157 = state.w2 & ~state.w138;
    state.w71 = state.w26 & state.w138;
    state.w71 = state.w138 ^ state.w71;
    state.w113 = state.w71 ^ state.w113;
    state.w152 = state.w152 & ~state.w34;
    state.w152 = state.w81 ^ state.w152;
    state.w152 = state.w50 & ~state.w152;
    state.w152 = state.w103 ^ state.w152;
    state.w47 = state.w152 ^ state.w47;
    state.w152 = state.w47 & state.w65;
    state.w101 = state.w101 & ~state.w34;
    state.w101 = state.w137 ^ state.w101;
    state.w101 = state.w50 & ~state.w101;
    state.w137 = state.w34 & ~state.w2;
    state.w103 = state.w26 & state.w137;
    state.w103 = state.w138 ^ state.w103;
    state.w85 = state.w103 ^ state.w85;
    // w86 and w105 are not written in this method, so every mask built from them uses their entry
    // values.
    state.w85 = state.w86 & state.w85;
    state.w85 = state.w113 ^ state.w85;
    state.w85 = state.w85 & ~state.w105;
    state.w103 = state.w86 & state.w103;
    state.w113 = state.w26 & state.w137;
    state.w113 = state.w140 ^ state.w113;
    state.w113 = state.w113 | state.w10;
    state.w113 = state.w74 ^ state.w113;
    state.w113 = state.w86 & ~state.w113;
    state.w96 = state.w34 | state.w96;
    state.w96 = state.w120 ^ state.w96;
    state.w101 = state.w96 ^ state.w101;
    // w21 changes. w96 and w101 both become w29 & ~(w5 ^ w21).
    state.w21 = state.w101 ^ state.w21;
    state.w101 = state.w5 ^ state.w21;
    state.w96 = state.w29 & ~state.w101;
    state.w101 = state.w29 & ~state.w101;
    state.w120 = state.w21 & ~state.w5;
    // w5 ^ (w21 & ~w5) equals w5 | w21.
    state.w120 = state.w5 ^ state.w120;
    state.w74 = state.w26 & ~state.w34;
    state.w74 = state.w138 ^ state.w74;
    state.w145 = state.w74 ^ state.w145;
    state.w145 = state.w86 & ~state.w145;
    state.w74 = state.w26 & ~state.w34;
    state.w74 = state.w2 ^ state.w74;
    state.w74 = state.w74 & ~state.w10;
    state.w74 = state.w89 ^ state.w74;
    state.w74 = state.w86 & state.w74;
    state.w89 = state.w2 & ~state.w34;
    state.w138 = state.w26 & state.w89;
    state.w138 = state.w34 ^ state.w138;
    state.w138 = state.w138 | state.w10;
    state.w140 = state.w89 ^ state.w26;
    state.w81 = state.w10 & state.w140;
    state.w81 = state.w127 ^ state.w81;
    state.w81 = state.w86 & state.w81;
    state.w127 = state.w140 & ~state.w10;
    state.w73 = state.w140 ^ state.w73;
    state.w74 = state.w73 ^ state.w74;
    state.w74 = state.w74 & ~state.w105;
    state.w89 = state.w26 & state.w89;
    state.w138 = state.w89 ^ state.w138;
    state.w138 = state.w86 & state.w138;
    state.w89 = state.w34 ^ state.w2;
    state.w73 = state.w26 & ~state.w89;
    state.w73 = state.w137 ^ state.w73;
    state.w73 = state.w10 & state.w73;
    state.w73 = state.w71 ^ state.w73;
    state.w73 = state.w86 & ~state.w73;
    state.w127 = state.w89 ^ state.w127;
    state.w81 = state.w127 ^ state.w81;
    state.w81 = state.w81 | state.w105;
    state.w127 = state.w89 ^ state.w10;
    state.w145 = state.w127 ^ state.w145;
    state.w74 = state.w145 ^ state.w74;
    // w39 is updated, and the dense block after it combines w39 with w31, w47, w55, w61, w63 and
    // w65.
    state.w39 = state.w74 ^ state.w39;
    state.w74 = state.w39 | state.w31;
    state.w74 = state.w74 & ~state.w47;
    state.w145 = state.w31 & ~state.w39;
    state.w152 = state.w145 ^ state.w152;
    state.w152 = state.w63 & ~state.w152;
    state.w145 = state.w39 | state.w31;
    state.w145 = state.w65 ^ state.w145;
    state.w127 = state.w145 & state.w47;
    state.w145 = state.w145 & state.w47;
    state.w71 = state.w39 | state.w31;
    state.w71 = state.w151 ^ state.w71;
    state.w137 = state.w47 & ~state.w71;
    state.w136 = state.w39 | state.w136;
    state.w136 = state.w31 ^ state.w136;
    state.w128 = state.w61 & ~state.w39;
    // w61 ^ (w61 & ~w39) equals w61 & w39.
    state.w128 = state.w61 ^ state.w128;
    state.w160 = state.w128 & ~state.w31;
    state.w94 = state.w128 & ~state.w23;
    state.w68 = state.w65 & ~state.w39;
    state.w68 = state.w97 ^ state.w68;
    state.w145 = state.w68 ^ state.w145;
    state.w145 = state.w63 & ~state.w145;
    state.w68 = state.w39 | state.w61;
    // w61 ^ (w39 | w61) equals w39 & ~w61. w76 and w68 then take the same copy masked by w31.
    state.w68 = state.w61 ^ state.w68;
    state.w76 = state.w68 & state.w31;
    state.w68 = state.w68 & state.w31;
    state.w64 = state.w39 | state.w141;
    state.w80 = state.w47 | state.w64;
    state.w80 = state.w71 ^ state.w80;
    state.w152 = state.w80 ^ state.w152;
    state.w127 = state.w64 ^ state.w127;
    state.w127 = state.w63 & ~state.w127;
    state.w141 = state.w39 | state.w141;
    state.w141 = state.w65 ^ state.w141;
    state.w137 = state.w141 ^ state.w137;
    state.w64 = state.w31 & ~state.w39;
    state.w64 = state.w142 ^ state.w64;
    state.w64 = state.w64 & ~state.w47;
    state.w64 = state.w141 ^ state.w64;
    state.w64 = state.w63 & state.w64;
    state.w80 = state.w77 & ~state.w39;
    state.w80 = state.w55 ^ state.w80;
    state.w74 = state.w80 ^ state.w74;
    state.w145 = state.w74 ^ state.w145;
    state.w74 = state.w77 & ~state.w39;
    state.w71 = state.w39 | state.w61;
    state.w71 = state.w31 & ~state.w71;
    state.w71 = state.w23 | state.w71;
    state.w124 = state.w39 | state.w65;
    state.w56 = state.w39 | state.w97;
    state.w56 = state.w151 ^ state.w56;
    state.w56 = state.w47 & ~state.w56;
    state.w56 = state.w124 ^ state.w56;
    state.w64 = state.w56 ^ state.w64;
    // w65 is rewritten only after its last plain reads in the OR terms above.
    state.w65 = state.w65 ^ state.w39;
    state.w65 = state.w65 & state.w47;
    state.w56 = state.w39 | state.w97;
    state.w56 = state.w97 ^ state.w56;
    state.w65 = state.w56 ^ state.w65;
    state.w65 = state.w63 & state.w65;
    state.w124 = state.w56 & ~state.w47;
    state.w124 = state.w141 ^ state.w124;
    state.w127 = state.w124 ^ state.w127;
    state.w77 = state.w77 & ~state.w39;
    state.w77 = state.w151 ^ state.w77;
    state.w151 = state.w47 & ~state.w77;
    state.w151 = state.w136 ^ state.w151;
    state.w136 = state.w39 | state.w55;
    state.w136 = state.w47 & ~state.w136;
    state.w136 = state.w80 ^ state.w136;
    state.w65 = state.w136 ^ state.w65;
    state.w136 = state.w39 | state.w61;
    state.w80 = state.w47 & ~state.w39;
    state.w80 = state.w74 ^ state.w80;
    state.w80 = state.w63 & ~state.w80;
    state.w80 = state.w151 ^ state.w80;
    state.w151 = state.w61 ^ state.w39;
    state.w160 = state.w151 ^ state.w160;
    state.w160 = state.w23 | state.w160;
    // w97 still holds w31 & ~w55 from the w31/w55 combinations, since no line in between writes
    // it.
    state.w97 = state.w97 ^ state.w39;
    state.w97 = state.w97 & state.w47;
    state.w97 = state.w56 ^ state.w97;
    state.w97 = state.w63 & ~state.w97;
    state.w97 = state.w137 ^ state.w97;
    state.w137 = state.w142 ^ state.w39;
    state.w137 = state.w47 & ~state.w137;
    state.w137 = state.w77 ^ state.w137;
    state.w137 = state.w63 & state.w137;
    state.w142 = state.w142 & ~state.w39;
    state.w142 = state.w31 ^ state.w142;
    state.w142 = state.w47 & ~state.w142;
    state.w137 = state.w142 ^ state.w137;
    state.w142 = state.w61 & ~state.w39;
    state.w142 = state.w31 | state.w142;
    state.w142 = state.w151 ^ state.w142;
    state.w142 = state.w23 | state.w142;
    // w88 here is the w26 & ~w133 copy from the w34 block, not one of its earlier w2-based values.
    state.w88 = state.w89 ^ state.w88;
    state.w67 = state.w88 ^ state.w67;
    state.w113 = state.w67 ^ state.w113;
    state.w67 = state.w10 & state.w89;
    state.w67 = state.w140 ^ state.w67;
    state.w138 = state.w67 ^ state.w138;
    state.w81 = state.w138 ^ state.w81;
    // w43 is updated, and the next block crosses it with w5, w51, w112, w118, w121, w129, w135 and
    // w159, gated by w35 and w27.
    state.w43 = state.w81 ^ state.w43;
    state.w81 = state.w135 & ~state.w43;
    state.w138 = state.w135 & ~state.w43;
    state.w138 = state.w159 ^ state.w138;
    state.w67 = state.w121 & state.w138;
    state.w140 = state.w112 & ~state.w43;
    state.w140 = state.w121 & state.w140;
    state.w88 = state.w129 & ~state.w43;
    state.w88 = state.w164 ^ state.w88;
    state.w88 = state.w35 & ~state.w88;
    state.w77 = state.w43 | state.w5;
    state.w77 = state.w51 ^ state.w77;
    state.w77 = state.w121 & state.w77;
    state.w56 = state.w5 & ~state.w43;
    state.w56 = state.w51 ^ state.w56;
    state.w74 = state.w5 & ~state.w43;
    state.w74 = state.w135 ^ state.w74;
    state.w74 = state.w121 & state.w74;
    state.w124 = state.w5 & ~state.w43;
    state.w124 = state.w159 ^ state.w124;
    state.w74 = state.w124 ^ state.w74;
    state.w74 = state.w35 & ~state.w74;
    state.w124 = state.w43 | state.w112;
    state.w141 = state.w121 & ~state.w124;
    state.w104 = state.w129 ^ state.w43;
    state.w140 = state.w104 ^ state.w140;
    state.w104 = state.w135 & ~state.w43;
    state.w104 = state.w5 ^ state.w104;
    state.w104 = state.w104 | state.w121;
    state.w104 = state.w56 ^ state.w104;
    state.w139 = state.w118 ^ state.w43;
    state.w139 = state.w121 & state.w139;
    state.w139 = state.w81 ^ state.w139;
    state.w139 = state.w35 & ~state.w139;
    state.w139 = state.w104 ^ state.w139;
    state.w104 = state.w43 | state.w118;
    state.w104 = state.w121 & state.w104;
    state.w104 = state.w138 ^ state.w104;
    state.w88 = state.w104 ^ state.w88;
    state.w104 = state.w5 & ~state.w43;
    state.w104 = state.w118 ^ state.w104;
    state.w104 = state.w121 & ~state.w104;
    state.w129 = state.w129 & ~state.w43;
    state.w129 = state.w135 ^ state.w129;
    state.w135 = state.w43 | state.w5;
    state.w135 = state.w112 ^ state.w135;
    state.w135 = state.w135 | state.w121;
    state.w135 = state.w124 ^ state.w135;
    state.w135 = state.w35 & state.w135;
    state.w135 = state.w140 ^ state.w135;
    // w27 carries its update from the w62 block and gates each branch here before the branches are
    // XORed together.
    state.w135 = state.w27 & ~state.w135;
    state.w159 = state.w43 | state.w159;
    state.w159 = state.w112 ^ state.w159;
    state.w67 = state.w159 ^ state.w67;
    state.w159 = state.w164 ^ state.w43;
    state.w140 = state.w121 & state.w159;
    state.w140 = state.w56 ^ state.w140;
    state.w56 = state.w159 ^ state.w121;
    state.w74 = state.w56 ^ state.w74;
    state.w135 = state.w74 ^ state.w135;
    // Flips the bits of w135 wherever w86 is set; w86 still holds its entry value.
    state.w135 = state.w135 ^ state.w86;
    state.w159 = state.w121 & ~state.w159;
    state.w159 = state.w129 ^ state.w159;
    state.w159 = state.w35 & state.w159;
    state.w159 = state.w164 ^ state.w159;
    state.w159 = state.w27 & ~state.w159;
    state.w164 = state.w5 & ~state.w43;
    // w5 ^ (w5 & ~w43) equals w5 & w43.
    state.w164 = state.w5 ^ state.w164;
    state.w104 = state.w164 ^ state.w104;
    state.w104 = state.w35 & ~state.w104;
    state.w104 = state.w67 ^ state.w104;
    state.w159 = state.w104 ^ state.w159;
    // w46 was read as a gate in the w62 block. This is its only update, so those reads used its
    // entry value.
    state.w46 = state.w159 ^ state.w46;
    state.w159 = state.w43 | state.w51;
    state.w159 = state.w112 ^ state.w159;
    state.w77 = state.w159 ^ state.w77;
    state.w77 = state.w35 & ~state.w77;
    state.w77 = state.w140 ^ state.w77;
    state.w77 = state.w77 & state.w27;
    state.w77 = state.w139 ^ state.w77;
    // w6 is updated here, after all its reads in the w60 and w52 blocks, which therefore used its
    // entry value.
    state.w6 = state.w77 ^ state.w6;
    state.w77 = state.w43 | state.w5;
    state.w141 = state.w77 ^ state.w141;
    state.w118 = state.w118 & ~state.w43;
    state.w118 = state.w35 & state.w118;
    state.w118 = state.w141 ^ state.w118;
    state.w118 = state.w27 & state.w118;
    state.w118 = state.w88 ^ state.w118;
    state.w20 = state.w118 ^ state.w20;
    state.w89 = state.w26 & state.w89;
    state.w89 = state.w157 ^ state.w89;
    state.w103 = state.w89 ^ state.w103;
    state.w103 = state.w105 | state.w103;
    state.w103 = state.w113 ^ state.w103;
    // w45 changes. The last lines derive masks from w45, w29 and w53 and leave them in the state
    // when the method returns.
    state.w45 = state.w103 ^ state.w45;
    state.w103 = state.w45 | state.w29;
    state.w113 = state.w53 | state.w103;
    // w29 ^ (w53 | w45 | w29) equals (w53 | w45) & ~w29.
    state.w113 = state.w29 ^ state.w113;
    state.w89 = state.w53 | state.w45;
    // w45 ^ (w53 | w45) equals w53 & ~w45. For example, w53 = 1 and w45 = 0 give 0 ^ 1 = 1.
    state.w89 = state.w45 ^ state.w89;
    state.w157 = state.w45 & ~state.w53;
  }
}
