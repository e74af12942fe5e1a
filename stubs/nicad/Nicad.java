/*
 * Stand-in for the NiCad clone detector, which can't be had here. It is not NiCad: it takes the
 * same command line (nicad functions|blocks java <systemdir>) and writes the files that the tool
 * reads, doing the work plainly:
 * - a function is each method or constructor, from its header to the brace that closes its body;
 *   a block is each { ... } statement block nested inside a function;
 * - code is printed with tokens separated by one space, one line per original line;
 * - <systemdir>_<g>.xml and <systemdir>_<g>-consistent.xml (identifiers renamed consistently
 *   within each fragment) hold one entry per fragment;
 * - <systemdir>_<g>-consistent-clones/<name>_<g>-consistent-clones-0.3.xml holds a class for each
 *   group of two or more fragments whose consistent text is the same.
 * Run from source by the nicad script beside it: java Nicad.java functions java <systemdir>
 */

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Nicad {

    static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case", "catch",
            "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
            "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
            "native", "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile",
            "while", "var", "record", "true", "false", "null");

    static final String[] OPERATORS = {">>>=", "<<=", ">>=", ">>>", "...", "->", "::", "++", "--", "&&", "||",
            "==", "!=", "<=", ">=", "+=", "-=", "*=", "/=", "&=", "|=", "^=", "%=", "<<", ">>"};

    enum Kind { CLASS, FUNCTION, BLOCK, OTHER }

    record Token(String text, int line) {
        boolean identifier() {
            return Character.isJavaIdentifierStart(text.charAt(0)) && !KEYWORDS.contains(text);
        }
    }

    record Fragment(String file, int first, int last, List<Token> tokens) {
        int startLine() {
            return tokens.get(first).line();
        }

        int endLine() {
            return tokens.get(last).line();
        }

        /** The fragment's lines, tokens joined by one space; identifiers renamed when consistent. */
        List<String> lines(boolean consistent) {
            Map<String, String> names = new HashMap<>();
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (int i = first; i <= last; i++) {
                Token t = tokens.get(i);
                String text = t.text();
                if (consistent && t.identifier()) {
                    text = names.computeIfAbsent(text, k -> "x" + (names.size() + 1));
                }
                if (i > first && t.line() != tokens.get(i - 1).line()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() == 0 ? "" : " ").append(text);
            }
            lines.add(line.toString());
            return lines;
        }
    }

    public static void main(String[] args) throws IOException {
        // Exactly three arguments are accepted, and only the java language. NiCad's command also
        // takes an optional configuration argument after the system directory, which this stub
        // rejects with the usage message.
        if (args.length != 3 || !(args[0].equals("functions") || args[0].equals("blocks")) || !args[1].equals("java")) {
            System.err.println("usage: nicad functions|blocks java <systemdir>");
            System.exit(2);
        }
        String granularity = args[0];
        String system = args[2].replaceAll("/+$", "");
        Path root = Paths.get(system);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
        }
        List<Fragment> fragments = new ArrayList<>();
        for (Path p : files) {
            List<Token> tokens = tokenize(Files.readString(p, StandardCharsets.UTF_8));
            List<Fragment> found = extract(tokens, system + "/" + root.relativize(p), granularity.equals("functions"));
            found.sort(Comparator.comparingInt(Fragment::first));
            fragments.addAll(found);
        }

        writeEntries(Paths.get(system + "_" + granularity + ".xml"), fragments, false);
        writeEntries(Paths.get(system + "_" + granularity + "-consistent.xml"), fragments, true);

        Map<String, List<Integer>> groups = new LinkedHashMap<>();
        for (int i = 0; i < fragments.size(); i++) {
            // Fragments are grouped only by exactly equal renamed text, so each class is an exact
            // clone after consistent renaming. NiCad's 0.3 threshold, named in the output file,
            // also groups near-miss fragments that differ in up to 30 percent of their lines.
            groups.computeIfAbsent(String.join("\n", fragments.get(i).lines(true)), k -> new ArrayList<>()).add(i);
        }
        String name = root.getFileName() + "_" + granularity + "-consistent-clones";
        Path clones = Paths.get(system + "_" + granularity + "-consistent-clones", name + "-0.3.xml");
        Files.createDirectories(clones.getParent());
        try (BufferedWriter out = Files.newBufferedWriter(clones, StandardCharsets.UTF_8)) {
            out.write("<clones>\n");
            int classid = 0;
            for (List<Integer> members : groups.values()) {
                if (members.size() < 2) {
                    continue;
                }
                Fragment f = fragments.get(members.get(0));
                // similarity is always written as 100, whereas NiCad reports the similarity it
                // measured.
                out.write("<class classid=\"" + (++classid) + "\" nclones=\"" + members.size() + "\" nlines=\""
                        + f.lines(false).size() + "\" similarity=\"100\">\n");
                for (int i : members) {
                    Fragment m = fragments.get(i);
                    out.write("<source file=\"" + m.file() + "\" startline=\"" + m.startLine() + "\" endline=\""
                            + m.endLine() + "\" pcid=\"" + (i + 1) + "\"></source>\n");
                }
                out.write("</class>\n");
            }
            out.write("</clones>\n");
        }
        System.out.println(clones);
    }

    static void writeEntries(Path path, List<Fragment> fragments, boolean consistent) throws IOException {
        try (BufferedWriter out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            for (Fragment f : fragments) {
                out.write("<source file=\"" + f.file() + "\" startline=\"" + f.startLine() + "\" endline=\"" + f.endLine() + "\">\n");
                for (String line : f.lines(consistent)) {
                    out.write(line + "\n");
                }
                out.write("</source>\n");
            }
        }
        System.out.println(path);
    }

    /** Java tokens with their line numbers; comments and white space dropped. */
    static List<Token> tokenize(String src) {
        List<Token> tokens = new ArrayList<>();
        int line = 1;
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            int start = i;
            int startLine = line;
            if (c == '\n') {
                line++;
                i++;
                continue;
            } else if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (src.startsWith("//", i)) {
                while (i < src.length() && src.charAt(i) != '\n') {
                    i++;
                }
                continue;
            } else if (src.startsWith("/*", i)) {
                int end = src.indexOf("*/", i + 2);
                i = end < 0 ? src.length() : end + 2;
                line += count(src, start, i);
                continue;
            } else if (src.startsWith("\"\"\"", i)) {
                int end = src.indexOf("\"\"\"", i + 3);
                i = end < 0 ? src.length() : end + 3;
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < src.length() && src.charAt(i) != c && src.charAt(i) != '\n') {
                    i += src.charAt(i) == '\\' ? 2 : 1;
                }
                i = Math.min(i + 1, src.length());
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < src.length() && Character.isJavaIdentifierPart(src.charAt(i))) {
                    i++;
                }
            } else if (Character.isDigit(c)) {
                while (i < src.length() && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '.' || src.charAt(i) == '_')) {
                    i++;
                }
            } else {
                i++;
                for (String op : OPERATORS) {
                    if (src.startsWith(op, start)) {
                        i = start + op.length();
                        break;
                    }
                }
            }
            line += count(src, start, i);
            tokens.add(new Token(src.substring(start, i).replace('\n', ' '), startLine));
        }
        return tokens;
    }

    static int count(String src, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            if (src.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    /** The functions (or blocks) of one file, found by brace matching. */
    static List<Fragment> extract(List<Token> tokens, String file, boolean functions) {
        List<Fragment> found = new ArrayList<>();
        List<Kind> kinds = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        int inFunction = 0;
        for (int i = 0; i < tokens.size(); i++) {
            String t = tokens.get(i).text();
            if (t.equals("{")) {
                int begin = statementStart(tokens, i);
                Kind kind = kindOf(tokens, begin, i, kinds.isEmpty() ? Kind.CLASS : kinds.get(kinds.size() - 1), inFunction > 0);
                kinds.add(kind);
                starts.add(kind == Kind.FUNCTION ? begin : i);
                if (kind == Kind.FUNCTION) {
                    inFunction++;
                }
            } else if (t.equals("}") && !kinds.isEmpty()) {
                Kind kind = kinds.remove(kinds.size() - 1);
                int first = starts.remove(starts.size() - 1);
                if (kind == Kind.FUNCTION) {
                    inFunction--;
                }
                if (kind == (functions ? Kind.FUNCTION : Kind.BLOCK)) {
                    found.add(new Fragment(file, first, i, tokens));
                }
            }
        }
        return found;
    }

    /** The first token after the last ';', '{' or '}' before index brace, outside parentheses. */
    static int statementStart(List<Token> tokens, int brace) {
        int depth = 0;
        for (int i = brace - 1; i >= 0; i--) {
            String t = tokens.get(i).text();
            if (t.equals(")")) {
                depth++;
            } else if (t.equals("(")) {
                depth--;
            } else if (depth == 0 && (t.equals(";") || t.equals("{") || t.equals("}"))) {
                return i + 1;
            }
        }
        return 0;
    }

    static Kind kindOf(List<Token> tokens, int begin, int brace, Kind enclosing, boolean inFunction) {
        int depth = 0;
        int throwsAt = -1;
        for (int i = begin; i < brace; i++) {
            String t = tokens.get(i).text();
            depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
            boolean member = i > begin && tokens.get(i - 1).text().equals(".");
            if (depth == 0 && !member && (t.equals("class") || t.equals("interface") || t.equals("enum") || t.equals("record"))) {
                return Kind.CLASS;
            }
            if (depth == 0 && t.equals("throws")) {
                throwsAt = i;
            }
        }
        int close = (throwsAt >= 0 ? throwsAt : brace) - 1;
        if (close > begin && tokens.get(close).text().equals(")")) {
            int open = close;
            for (int d = 0; open > begin; open--) {
                String t = tokens.get(open).text();
                d += t.equals(")") ? 1 : t.equals("(") ? -1 : 0;
                if (d == 0) {
                    break;
                }
            }
            for (int i = open - 1; i >= begin; i--) {
                String t = tokens.get(i).text();
                if (t.equals("new")) {
                    return Kind.CLASS;
                }
                if (!(tokens.get(i).identifier() || t.equals(".") || t.equals("<") || t.equals(">") || t.equals(",") || t.equals("?"))) {
                    break;
                }
            }
            if (enclosing == Kind.CLASS && open > begin && tokens.get(open - 1).identifier()) {
                return Kind.FUNCTION;
            }
        }
        if (!inFunction || enclosing == Kind.OTHER || brace == 0) {
            return Kind.OTHER;
        }
        String before = tokens.get(brace - 1).text();
        return before.equals("=") || before.equals("]") || before.equals(",") || before.equals("(") ? Kind.OTHER : Kind.BLOCK;
    }
}
