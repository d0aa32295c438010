/*
 * Stand-in for the fleet's REST server, the one the app reaches at api.Service.WS_URL.
 * It answers the app's calls on the paths of api.Service from the plain data file
 * stubs/server/fleet-data.json (users and their employees, vehicles, parameters, geofences,
 * app versions) and from what the app sends, both kept in memory in one JSON tree (data).
 * Listens on 127.0.0.1 only. Uses the JDK's HttpServer and Gson, nothing else.
 */
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class FleetServer {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * Everything the server holds: the data file's tree, plus the lists the calls add (viajes,
     * ubicaciones, alertas, metricas, eventosHos, jornadas, correos). Read or change it under
     * synchronized (server).
     */
    public final JsonObject data;
    private final HttpServer http;
    private final Random random = new Random();
    private long lastId;

    private FleetServer(JsonObject data, HttpServer http) {
        this.data = data;
        this.http = http;
    }

    /**
     * Port 0 takes any free port. The data file is the system property fleet.data, by default
     * stubs/server/fleet-data.json under the working directory.
     */
    public static FleetServer start(int port) throws IOException {
        JsonObject data;
        try (Reader r = new InputStreamReader(new FileInputStream(
                System.getProperty("fleet.data", "stubs/server/fleet-data.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FleetServer server = new FleetServer(data, http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FleetServer server = start(Integer.getInteger("fleet.port", 8089));
        System.out.println("Fleet server stand-in at http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Every answer the app can read goes with HTTP 200; the result code is codigo in the body.
     * HTTP 500 while enMantenimiento is true or when a call fails; codigo 500 in the body while
     * errorInterno is true; 404 on an unknown path.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (data.has("enMantenimiento") && data.get("enMantenimiento").getAsBoolean()) {
                status = 500;
                answer = GSON.toJson(status(500, "Servidor en mantenimiento"));
            } else if (data.has("errorInterno") && data.get("errorInterno").getAsBoolean() && !ex.getRequestURI().getPath().endsWith("fecha-hora")) {
                // The server's own failure, told with HTTP 200 in the body: codigo 500 in every shape a caller reads.
                JsonObject failure = status(500, "Error interno del servidor");
                failure.add("response", status(500, "Error interno del servidor"));
                failure.add("genericResponse", status(500, "Error interno del servidor"));
                answer = GSON.toJson(failure);
            } else {
                answer = answer(ex.getRequestURI().getPath().substring(1), parse(body), ex);
                if (answer == null) {
                    status = 404;
                    answer = GSON.toJson(status(404, "Ruta desconocida"));
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = GSON.toJson(status(500, e.toString()));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (answer.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String answer(String path, JsonObject in, HttpExchange ex) {
        JsonObject u;
        JsonObject t;
        switch (path) {
            case "api/app/version": {
                int version = Integer.parseInt(str(in, "version"));
                JsonObject v = data.getAsJsonObject("versiones");
                if (version < v.get("minima").getAsInt()) return GSON.toJson(status(400, "Debe actualizar la aplicación"));
                if (version < v.get("actual").getAsInt()) return GSON.toJson(status(401, "Hay una versión nueva de la aplicación"));
                return GSON.toJson(status(200, "OK"));
            }
            case "api/usuario/login": {
                u = find("usuarios", "email", str(in, "email"));
                String passwd = String.valueOf(str(in, "passwd"));
                boolean provisoria = u != null && passwd.equals(str(u, "claveProvisoria"));
                if (u == null || !provisoria && !passwd.equals(str(u, "passwd"))) return user(401, "Email o clave incorrectos", null);
                if (!u.get("activo").getAsBoolean()) return user(402, "La cuenta no está activada. ", null);
                return provisoria ? user(201, "Elija una clave nueva", u) : user(200, "OK", u);
            }
            case "api/usuario/registro":
                if (find("usuarios", "email", str(in, "email")) != null) return user(400, "El email ya está registrado", null);
                long id = 0;
                for (JsonElement e : list("usuarios")) id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "id")));
                u = new JsonObject();
                u.addProperty("id", String.valueOf(id + 1));
                u.addProperty("email", str(in, "email"));
                u.addProperty("passwd", str(in, "passwd"));
                u.addProperty("userName", str(in, "userName"));
                u.addProperty("activo", false);
                u.addProperty("debugMode", 0);
                u.addProperty("fechaAlta", LocalDateTime.now().format(FECHA_HORA));
                u.add("empleados", new JsonArray());
                list("usuarios").add(u);
                mailActivation(u);
                return user(200, "Registro exitoso: revise su correo para activar la cuenta", u);
            case "api/usuario/activar":
                // The link of the activation mail: GET api/usuario/activar?email=...
                String query = ex.getRequestURI().getRawQuery();
                u = find("usuarios", "email", query == null ? null : URLDecoder.decode(query.replaceFirst("^email=", ""), StandardCharsets.UTF_8));
                if (u == null) return GSON.toJson(status(400, "Usuario inexistente"));
                u.addProperty("activo", true);
                return GSON.toJson(status(200, "Cuenta activada"));
            case "api/usuario/activacion/reenviar":
                u = find("usuarios", "email", str(in, "email"));
                if (u == null) return GSON.toJson(status(400, "Usuario inexistente"));
                mailActivation(u);
                return GSON.toJson(status(200, "OK"));
            case "api/usuario/clave/reset":
                u = find("usuarios", "email", str(in, "email"));
                if (u == null) return GSON.toJson(status(400, "El email no está registrado"));
                String clave = String.format("%08d", random.nextInt(100000000));
                u.addProperty("claveProvisoria", clave);
                mail(str(u, "email"), "Clave provisoria", "Su clave provisoria es " + clave);
                return GSON.toJson(status(200, "OK"));
            case "api/usuario/clave/confirmar":
                u = find("usuarios", "email", str(in, "email"));
                if (u == null || !u.has("claveProvisoria") || !str(u, "claveProvisoria").equals(str(in, "claveProvisoria"))) {
                    return user(403, "La clave provisoria no es válida", null);
                }
                u.addProperty("passwd", str(in, "passwd"));
                u.remove("claveProvisoria");
                return user(200, "Clave cambiada", u);
            case "api/usuario/perfil":
                u = find("usuarios", "id", str(in, "id"));
                if (u == null) return user(400, "Usuario inexistente", null);
                u.addProperty("userName", str(in, "userName"));
                return user(200, "OK", u);
            case "api/usuario/token":
                u = find("usuarios", "id", str(in, "userId"));
                if (u == null) return GSON.toJson(status(400, "Usuario inexistente"));
                u.add("token", in);
                return GSON.toJson(status(200, "OK"));
            case "api/empleado/asociar":
                u = find("usuarios", "id", str(in, "id"));
                if (u == null) return with("response", status(400, "Usuario inexistente"), null, null);
                return with("response", status(200, "OK"), "empleados", u.get("empleados"));
            case "api/empleados":
                // Every employee of the fleet, for a device that names itself.
                if (ex.getRequestHeaders().getFirst("deviceid") == null) return with("response", status(400, "Falta deviceid"), null, null);
                JsonArray empleados = new JsonArray();
                for (JsonElement e : list("usuarios")) empleados.addAll(e.getAsJsonObject().getAsJsonArray("empleados"));
                return with("response", status(200, "OK"), "empleados", empleados);
            case "api/vehiculos":
                // The vehicles of the employee's company.
                JsonObject empresa = in.getAsJsonObject("empresa");
                JsonElement vehiculos = empresa == null ? null : data.getAsJsonObject("vehiculos").get(str(empresa, "id"));
                return with("vehicleList", vehiculos == null ? new JsonArray() : vehiculos, null, null);
            case "api/parametros": {
                JsonElement p = data.getAsJsonObject("parametros").get(str(in, "employeeId"));
                if (p == null) return with("response", status(400, "El empleado no tiene parámetros"), null, null);
                JsonArray parameters = new JsonArray();
                for (Map.Entry<String, JsonElement> e : p.getAsJsonObject().entrySet()) {
                    JsonObject parameter = new JsonObject();
                    parameter.addProperty("key", e.getKey());
                    parameter.add("value", e.getValue());
                    parameters.add(parameter);
                }
                return with("response", status(200, "OK"), "parameters", parameters);
            }
            case "api/geocercas": {
                JsonElement g = data.getAsJsonObject("geocercas").get(str(in, "employeeId"));
                return with("response", status(200, "OK"), "geocercas", g == null ? new JsonArray() : g);
            }
            case "api/viaje":
                return with("genericResponse", status(200, "OK"), "id", store("viajes", in).get("apiId"));
            case "api/viaje/fin":
                t = find("viajes", "uuid", str(in, "uuid"));
                if (t == null) return GSON.toJson(status(400, "El viaje no está registrado"));
                // Already closed: the message is the date-time it was closed.
                if (t.has("fechaHoraProcesoFin")) return GSON.toJson(status(401, str(t, "fechaHoraProcesoFin")));
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getKey().equals("apiId")) t.add(e.getKey(), e.getValue());
                }
                t.addProperty("fechaHoraProcesoFin", LocalDateTime.now().format(FECHA_HORA));
                return GSON.toJson(status(200, "OK"));
            case "api/viaje/baja":
                t = find("viajes", "uuid", str(in, "uuid"));
                if (t == null) return GSON.toJson(status(400, "El viaje no está registrado"));
                list("viajes").remove(t);
                for (String kind : new String[] {"ubicaciones", "alertas"}) {
                    for (Iterator<JsonElement> i = list(kind).iterator(); i.hasNext(); ) {
                        if (str(t, "apiId").equals(str(i.next().getAsJsonObject(), "apiTravelId"))) i.remove();
                    }
                }
                return GSON.toJson(status(200, "OK"));
            case "api/ubicacion":
            case "api/alerta":
                if (find("viajes", "apiId", str(in, "apiTravelId")) == null) {
                    return with("genericResponse", status(403, "El viaje no está registrado"), null, null);
                }
                return with("genericResponse", status(200, "OK"), "id", store(path.equals("api/alerta") ? "alertas" : "ubicaciones", in).get("apiId"));
            case "api/metrica":
                return stored(store("metricas", in));
            case "api/hos/evento":
                return stored(store("eventosHos", in));
            case "api/correo":
                mail(str(in, "destinatarios"), str(in, "subject"), str(in, "cuerpoEmail"));
                return GSON.toJson(status(200, "OK"));
            case "api/hos/jornada/validar": {
                // One work day per date; the night rest runs from the end of the last closed day.
                JsonObject previa = null;
                for (JsonElement e : list("jornadas")) {
                    JsonObject j = e.getAsJsonObject();
                    if (!str(j, "empleadoId").equals(str(in, "empleadoId"))) continue;
                    if (str(j, "fecha").startsWith(str(in, "fecha"))) {
                        return with("genericResponse", status(400, "ya hay una jornada el " + str(in, "fecha")), null, null);
                    }
                    if (j.has("fechaFin") && (previa == null || millis(str(j, "fechaFin")) > millis(str(previa, "fechaFin")))) previa = j;
                }
                long minutos = previa == null ? 0 : (System.currentTimeMillis() - millis(str(previa, "fechaFin"))) / 60000;
                return with("genericResponse", status(200, "OK"), "descansoNocturno", GSON.toJsonTree(String.valueOf(minutos)));
            }
            case "api/hos/jornada": {
                // idHosApi > 0 closes that day with fechaFin and the totals; otherwise a new day.
                JsonObject j;
                if (in.has("idHosApi") && in.get("idHosApi").getAsLong() > 0) {
                    j = find("jornadas", "idHosApi", str(in, "idHosApi"));
                    if (j == null) return GSON.toJson(status(400, "La jornada no está registrada"));
                    for (Map.Entry<String, JsonElement> e : in.entrySet()) j.add(e.getKey(), e.getValue());
                } else {
                    j = in;
                    j.addProperty("idHosApi", ++lastId);
                    list("jornadas").add(j);
                }
                JsonObject s = status(200, "OK");
                s.add("id", j.get("idHosApi"));
                return GSON.toJson(s);
            }
            case "api/hos/jornada/mes": {
                String mes = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/yyyy"));
                JsonArray dias = new JsonArray();
                for (JsonElement e : list("jornadas")) {
                    JsonObject j = e.getAsJsonObject();
                    if (str(j, "empleadoId").equals(str(in, "empleadoId")) && str(j, "fecha").startsWith(mes, 3)) dias.add(j);
                }
                return with("genericResponse", status(200, "OK"), "listHos", dias);
            }
            case "api/fecha-hora":
                // The server's clock, ahead of this machine's by "desfaseReloj" ms when the data has it.
                return String.valueOf(System.currentTimeMillis() + (data.has("desfaseReloj") ? data.get("desfaseReloj").getAsLong() : 0));
            default:
                return null;
        }
    }

    /**
     * The body as a JSON object, read leniently: one call sends an unquoted key.
     */
    private static JsonObject parse(String body) {
        if (body.trim().isEmpty()) return new JsonObject();
        JsonReader reader = new JsonReader(new StringReader(body));
        reader.setLenient(true);
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long millis(String fechaHora) {
        return LocalDateTime.parse(fechaHora, FECHA_HORA).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject status(int codigo, String mensaje) {
        JsonObject s = new JsonObject();
        s.addProperty("codigo", codigo);
        s.addProperty("mensaje", mensaje);
        return s;
    }

    private static String with(String statusKey, JsonElement status, String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(statusKey, status);
        if (key != null) r.add(key, value);
        return GSON.toJson(r);
    }

    /**
     * The login-shaped answer; the user without password or stored lists.
     */
    private static String user(int codigo, String mensaje, JsonObject u) {
        JsonObject user = null;
        if (u != null) {
            user = new JsonObject();
            for (String key : new String[] {"id", "email", "userName", "claveProvisoria", "fechaAlta", "debugMode"}) {
                if (u.has(key)) user.add(key, u.get(key));
            }
        }
        return with("response", status(codigo, mensaje), "user", user);
    }

    private static String stored(JsonObject record) {
        JsonObject s = status(200, "OK");
        s.addProperty("id", Long.parseLong(str(record, "apiId")));
        return GSON.toJson(s);
    }

    private JsonArray list(String kind) {
        if (!data.has(kind)) data.add(kind, new JsonArray());
        return data.getAsJsonArray(kind);
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonElement e : list(kind)) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Keeps the record under a new server id (apiId). A record sent again with the same uuid
     * keeps its first id.
     */
    private JsonObject store(String kind, JsonObject record) {
        JsonObject old = find(kind, "uuid", str(record, "uuid"));
        if (old != null) return old;
        record.addProperty("apiId", String.valueOf(++lastId));
        list(kind).add(record);
        return record;
    }

    private void mailActivation(JsonObject u) {
        mail(str(u, "email"), "Activación de cuenta", "Para activar su cuenta abra http://127.0.0.1:" + getPort()
                + "/api/usuario/activar?email=" + str(u, "email"));
    }

    private void mail(String destinatarios, String subject, String cuerpo) {
        JsonObject m = new JsonObject();
        m.addProperty("destinatarios", destinatarios);
        m.addProperty("subject", subject);
        m.addProperty("cuerpoEmail", cuerpo);
        list("correos").add(m);
        System.out.println("Correo a " + destinatarios + ": " + subject + "\n" + cuerpo);
    }
}
