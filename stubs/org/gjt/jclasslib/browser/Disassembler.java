/*
 * Part of the stand-in for jclasslib's class file browser (the maker's, not to be used): turns the bytecode of a
 * Code attribute into one line per instruction (JVM specification, chapter 6).
 */
package org.gjt.jclasslib.browser;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

class Disassembler {

    private static final String[] NAMES = new String[202];
    /** Operand bytes of each opcode; -1 for tableswitch, lookupswitch and wide. */
    private static final int[] OPERANDS = new int[202];
    /** Opcodes whose two-byte operand is a constant pool index. */
    private static final String CONSTANT_OPS = " 19 20 178 179 180 181 182 183 184 185 186 187 189 192 193 197 ";
    private static final String[] ARRAY_TYPES = {"", "", "", "", "boolean", "char", "float", "double", "byte", "short", "int", "long"};

    static {
        String[] plain = ("nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5 lconst_0 lconst_1 "
                + "fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w iload lload fload dload aload").split(" ");
        System.arraycopy(plain, 0, NAMES, 0, plain.length);
        String[] types = {"i", "l", "f", "d", "a"};
        for (int t = 0; t < 5; t++) {
            for (int n = 0; n < 4; n++) {
                NAMES[26 + t * 4 + n] = types[t] + "load_" + n;
                NAMES[59 + t * 4 + n] = types[t] + "store_" + n;
            }
        }
        String[] middle = ("iaload laload faload daload aaload baload caload saload istore lstore fstore dstore astore").split(" ");
        System.arraycopy(middle, 0, NAMES, 46, middle.length);
        String[] rest = ("iastore lastore fastore dastore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 "
                + "dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv ldiv fdiv ddiv "
                + "irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land ior lor ixor lxor "
                + "iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq "
                + "ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq "
                + "if_acmpne goto jsr ret tableswitch lookupswitch ireturn lreturn freturn dreturn areturn return "
                + "getstatic putstatic getfield putfield invokevirtual invokespecial invokestatic invokeinterface "
                + "invokedynamic new newarray anewarray arraylength athrow checkcast instanceof monitorenter "
                + "monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w").split(" ");
        System.arraycopy(rest, 0, NAMES, 79, rest.length);

        setOperands(1, 16, 18, 21, 22, 23, 24, 25, 54, 55, 56, 57, 58, 169, 188);
        setOperands(2, 17, 19, 20, 132, 178, 179, 180, 181, 182, 183, 184, 187, 189, 192, 193, 198, 199);
        for (int op = 153; op <= 168; op++) OPERANDS[op] = 2;
        setOperands(3, 197);
        setOperands(4, 185, 186, 200, 201);
        setOperands(-1, 170, 171, 196);
    }

    private static void setOperands(int count, int... opcodes) {
        for (int op : opcodes) OPERANDS[op] = count;
    }

    private final ClassFile classFile;
    private final byte[] code;

    Disassembler(ClassFile classFile, byte[] code) {
        this.classFile = classFile;
        this.code = code;
    }

    String disassemble() {
        StringBuilder out = new StringBuilder();
        int pc = 0;
        while (pc < code.length) {
            int start = pc;
            int op = u1(pc++);
            if (op >= NAMES.length || NAMES[op] == null) {
                out.append(start).append(": <invalid opcode ").append(op).append(">\n");
                break;
            }
            out.append(start).append(": ").append(NAMES[op]);
            if (op == 170) {
                pc = (pc + 3) & ~3;
                int def = s4(pc), low = s4(pc + 4), high = s4(pc + 8);
                pc += 12;
                out.append(" ").append(low).append(" to ").append(high);
                for (int i = low; i <= high; i++, pc += 4) {
                    out.append("\n        ").append(i).append(": ").append(start + s4(pc));
                }
                out.append("\n        default: ").append(start + def);
            } else if (op == 171) {
                pc = (pc + 3) & ~3;
                int def = s4(pc), pairs = s4(pc + 4);
                pc += 8;
                out.append(" ").append(pairs);
                for (int i = 0; i < pairs; i++, pc += 8) {
                    out.append("\n        ").append(s4(pc)).append(": ").append(start + s4(pc + 4));
                }
                out.append("\n        default: ").append(start + def);
            } else if (op == 196) {
                int modified = u1(pc++);
                out.append(" ").append(NAMES[modified]).append(" ").append(u2(pc));
                pc += 2;
                if (modified == 132) {
                    out.append(" by ").append(s2(pc));
                    pc += 2;
                }
            } else {
                appendOperands(out, op, start, pc);
                pc += OPERANDS[op];
            }
            out.append('\n');
        }
        return out.toString();
    }

    private void appendOperands(StringBuilder out, int op, int start, int pc) {
        if (op == 18) {
            appendConstant(out, u1(pc));
        } else if (CONSTANT_OPS.contains(" " + op + " ")) {
            appendConstant(out, u2(pc));
            if (op == 185) out.append(" count ").append(u1(pc + 2));
            if (op == 197) out.append(" dimensions ").append(u1(pc + 2));
        } else if (op == 16) {
            out.append(" ").append(code[pc]);
        } else if (op == 17) {
            out.append(" ").append(s2(pc));
        } else if (op == 188) {
            int type = u1(pc);
            out.append(" ").append(type < ARRAY_TYPES.length ? ARRAY_TYPES[type] : String.valueOf(type));
        } else if (op == 132) {
            out.append(" ").append(u1(pc)).append(" by ").append(code[pc + 1]);
        } else if ((op >= 153 && op <= 168) || op == 198 || op == 199) {
            out.append(" ").append(start + s2(pc));
        } else if (op == 200 || op == 201) {
            out.append(" ").append(start + s4(pc));
        } else if (OPERANDS[op] == 1) {
            out.append(" ").append(u1(pc));
        }
    }

    private void appendConstant(StringBuilder out, int index) {
        out.append(" #").append(index);
        try {
            String name = classFile.getConstantPoolEntryName(index);
            if (name != null) out.append(" <").append(name).append(">");
        } catch (InvalidByteCodeException e) {
            out.append(" <invalid constant pool entry>");
        }
    }

    private int u1(int pos) {
        return code[pos] & 0xff;
    }

    private int u2(int pos) {
        return (u1(pos) << 8) | u1(pos + 1);
    }

    private int s2(int pos) {
        return (short) u2(pos);
    }

    private int s4(int pos) {
        return (u2(pos) << 16) | u2(pos + 2);
    }
}
