/*
 * Reads one flat object by moving a single index through the trimmed text; value() keeps numbers
 * and booleans as their text and turns null into Java null.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a flat JSON object (string, number, true/false/null values) into a map of texts; nested
 * objects and arrays are refused. Enough for the request bodies the clients send.
 */
final class FlatJson {
    private final String s;
    private int i;

    private FlatJson(String s) {
        this.s = s;
    }

    static Map<String, String> parse(String text) {
        FlatJson p = new FlatJson(text.trim());
        Map<String, String> out = new LinkedHashMap<>();
        p.expect('{');
        if (p.peek() == '}') {
            p.i++;
        } else {
            do {
                String name = p.string();
                p.expect(':');
                out.put(name, p.value());
            } while (p.next(',', '}') == ',');
        }
        if (p.i != p.s.length()) {
            throw new IllegalArgumentException("text after the object");
        }
        return out;
    }

    private char peek() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        if (i >= s.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return s.charAt(i);
    }

    private void expect(char c) {
        if (peek() != c) {
            throw new IllegalArgumentException("expected " + c + " at " + i);
        }
        i++;
    }

    private char next(char a, char b) {
        char c = peek();
        if (c != a && c != b) {
            throw new IllegalArgumentException("expected " + a + " or " + b + " at " + i);
        }
        i++;
        return c;
    }

    private String value() {
        if (peek() == '"') {
            return string();
        }
        int start = i;
        while (i < s.length() && ",}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        String word = s.substring(start, i);
        if (word.equals("null")) {
            return null;
        }
        if (!word.matches("true|false|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            throw new IllegalArgumentException("bad value " + word);
        }
        return word;
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            if (i >= s.length()) {
                throw new IllegalArgumentException("open string");
            }
            char c = s.charAt(i++);
            if (c == '"') {
                return b.toString();
            }
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                // Any other escaped character is kept as is, so \x gives x, where standard JSON
                // refuses unknown escapes.
                default: b.append(e);
            }
        }
    }
}
