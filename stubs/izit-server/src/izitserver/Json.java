/*
 * Part of the Izit stub server: a stand-in for the app's real server, written for this project (JDK only).
 * A tiny JSON writer (maps, lists, arrays, strings, numbers, booleans, null) and the IzitError answer.
 */
package izitserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** Ordered object from key, value, key, value, ... */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The usual success envelope: {"status": true, "code": 200, "response": ...}. */
    static Map<String, Object> ok(Object response) {
        return obj("status", true, "code", 200, "response", response);
    }

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof String) {
            quote(sb, (String) o);
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection || o instanceof Object[]) {
            Iterable<?> items = o instanceof Collection ? (Collection<?>) o : java.util.Arrays.asList((Object[]) o);
            sb.append('[');
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * A refused call, answered as IzitError with a status other than 200:
     * {"status": false, "code": status, "error": {"msg", "display", "field"}, "action": {...}}.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;
        Map<String, Object> action;

        ApiError(int status, String msg) {
            this(status, msg, "");
        }

        ApiError(int status, String msg, String field) {
            super(msg);
            this.status = status;
            this.field = field;
        }

        ApiError withAction(String runAs, String text) {
            action = obj("run_as", runAs, "text", text, "is_external", 0, "params", "");
            if ("question".equalsIgnoreCase(runAs)) {
                action.put("question", obj("buttons", obj("ok", "Yes", "cancel", "No"),
                        "ok", obj("action", obj()), "cancel", obj("action", obj())));
            }
            return this;
        }

        Map<String, Object> body() {
            Map<String, Object> m = obj("status", false, "code", status,
                    "error", obj("msg", getMessage(), "display", true, "field", field));
            if (action != null) {
                m.put("action", action);
            }
            return m;
        }
    }
}
