/*
 * Stand-in for the plant's web service, which can't be had: a small SOAP 1.1 server on 127.0.0.1
 * that answers the methods the app calls. The tables come from plant-data.json and are kept in
 * memory (the public field data), so every answer is computed from them and from the request.
 * Each answer is <METHODResult><succeed/><jsonResult/><exception/></METHODResult>; an unknown
 * method gets a SOAP fault with HTTP 500.
 */
package plantservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

public class PlantService {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A call that fails: succeed false, the message as exception. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** Request parameters; a missing one reads as "". */
    private static class Params extends HashMap<String, String> {
        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    /** Answers one method: a String is sent as it is, anything else as JSON. */
    private interface Handler {
        Object call(Params p);
    }

    /**
     * Handlers change these tables in place and nothing here writes them back to plant-data.json,
     * so each change lasts until the process ends.
     */
    public final JsonObject data;
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public PlantService(int port) throws IOException {
        // The file is looked up beside this class; if it is absent the stream is null and the
        // reader constructor throws NullPointerException.
        try (InputStream in = PlantService.class.getResourceAsStream("plant-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // "xxxMinutesAgo": n becomes "xxxTime": the time n minutes before now
        for (JsonObject r : rows("records")) {
            // The keys are copied because r changes inside the loop, and changing the live key set
            // while iterating it throws ConcurrentModificationException. Example: 90 read at
            // 12:00:00 gives 10:30:00 of the same day.
            for (String k : new ArrayList<>(r.keySet())) {
                if (k.endsWith("MinutesAgo")) {
                    long minutes = r.remove(k).getAsLong();
                    r.addProperty(k.replace("MinutesAgo", "Time"), LocalDateTime.now().minusMinutes(minutes).format(TIME));
                }
            }
            // Seeded records get the same customer, material, operator and payment names that
            // register gives new ones.
            fillNames(r);
        }
        addHandlers();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The one context takes every path: the method comes from the SOAP body, not from the URL
        // or a SOAPAction header.
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void addHandlers() {
        handlers.put("login", p -> {
            // An unknown account and a wrong password give the same message.
            JsonObject user = find("users", "account", p.get("account"));
            if (user == null || !s(user, "password").equals(p.get("password"))) {
                throw new Fail("用户名或密码错误");
            }
            JsonObject login = new JsonObject();
            login.add("operator", view(user, "userId", "userName", "account"));
            login.add("authority", user.get("authority"));
            return login;
        });
        handlers.put("version", p -> data.get("version"));
        handlers.put("modifyPassword", p -> {
            JsonObject user = find("users", "userId", p.get("opId"));
            if (user == null || !s(user, "password").equals(p.get("oldPwd"))) {
                throw new Fail("原密码错误");
            }
            user.addProperty("password", p.get("newPwd"));
            return "密码修改成功";
        });

        handlers.put("getCustomInfo", p -> data.get("customers"));
        // An empty keyValue matches every customer, since every string contains "".
        handlers.put("getCustomInfoByKeyValue", p -> select("customers", c -> s(c, "customName").contains(p.get("keyValue"))));
        handlers.put("getMaterialInfo", p -> select("materials", m -> hasContract(p.get("customerId"), s(m, "materialId"))));
        handlers.put("getAllMaterialInfo", p -> data.get("materials"));
        // These filters need exact matches; an empty parameter matches only rows whose field is
        // missing or empty.
        handlers.put("getContractsByTranstype", p -> select("contracts", c -> s(c, "customId").equals(p.get("customerId"))
                && s(c, "materialId").equals(p.get("materialId")) && s(c, "transType").equals(p.get("trans_type"))));
        handlers.put("getMaterialEstInfo", p -> select("materialEsts", e -> s(e, "materialId").equals(p.get("materialId"))
                && s(e, "vType").equals(p.get("vType"))));
        handlers.put("getLocaters", p -> data.get("locaters"));
        handlers.put("GetArrvieStation", p -> data.get("arriveStations"));
        handlers.put("getBatchNumbers", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement b : table("batchNumbers")) {
                JsonObject o = new JsonObject();
                o.add("BATCH_NUMBER", b);
                list.add(o);
            }
            return list;
        });

        // vType is stored as sent; only "car" records appear in the scene and supervise lists.
        handlers.put("registerCar", p -> register(p, p.get("vType")));
        handlers.put("registerTrain", p -> register(p, "train"));
        // Unless all is "true", only records below state 100 are listed.
        handlers.put("queryRegisteredCar", p -> list(p, r -> registeredMatch(p, r) && ("true".equals(p.get("all")) || state(r) < 100), this::car));
        handlers.put("queryRegisteredCarForOut", p -> list(p, r -> registeredMatch(p, r) && ("true".equals(p.get("all")) || state(r) == 90), this::car));
        // The parameter is OutId here but outId in the scene methods; names match the element
        // local names case-sensitively.
        handlers.put("queryRegisteredCarByOutId", p -> car(byOutId(p.get("OutId"))));
        handlers.put("confirmCar", p -> {
            JsonObject r = record(p.get("carId"));
            if (state(r) != 90) {
                throw new Fail("车辆未出净重，不能出厂确认");
            }
            confirmExit(r, p.get("confirmOp"));
            return "出厂确认成功";
        });
        handlers.put("deleteRegisteredCar", p -> {
            JsonObject r = record(p.get("carId"));
            if (state(r) != 0) {
                throw new Fail("车辆已过磅，不能删除");
            }
            table("records").remove(r);
            return "删除成功";
        });

        // && binds tighter than ||, so state 20 is always listed and state 30 only when confirmed
        // is "true".
        handlers.put("querySceneConfirmCar", p -> list(p, r -> isCar(r) && (state(r) == 20
                || state(r) == 30 && "true".equals(p.get("confirmed"))), this::scene));
        handlers.put("querySceneConfirmCarByOutId", p -> scene(byOutId(p.get("outId"))));
        handlers.put("sceneConfirm", p -> {
            JsonObject r = byOutId(p.get("outId"));
            if (state(r) != 20) {
                throw new Fail("车辆不是已出皮重状态，不能现场确认");
            }
            r.addProperty("state", 30);
            return "现场确认成功";
        });

        handlers.put("querySuperviseCar", p -> list(p, r -> isCar(r) && (state(r) == 20 || state(r) == 30)
                && (!supervised(r) || "true".equals(p.get("confirmed"))), this::supervise));
        handlers.put("querySuperviseCarByOutId", p -> supervise(byOutId(p.get("OutId"))));
        handlers.put("confirmSupervise", p -> {
            // superviseId is the record id, as the supervise view shows; the state is not checked
            // here.
            JsonObject r = record(p.get("superviseId"));
            if (supervised(r)) {
                throw new Fail("该车已监装确认");
            }
            r.addProperty("Superviser", p.get("Superviser"));
            r.addProperty("supervised", true);
            return "监装确认成功";
        });

        handlers.put("EntruckConfirmTrain", p -> {
            JsonObject r = record(p.get("carId"));
            // vType is not checked, so any record in state 0 or 20 can move to 50.
            if (state(r) != 0 && state(r) != 20) {
                throw new Fail("该车不能装车确认");
            }
            r.addProperty("state", 50);
            return "装车确认成功";
        });
        handlers.put("OutConfirmTrain", p -> {
            JsonObject r = record(p.get("carId"));
            // Weight and SuttleTime are stored as the strings sent; a missing SuttleTime becomes
            // "".
            if (state(r) != 90 || p.get("Weight").isEmpty()) {
                throw new Fail("未出净重，不能出厂确认");
            }
            confirmExit(r, p.get("confirmOp"));
            r.addProperty("suttle", p.get("Weight"));
            r.addProperty("suttleTime", p.get("SuttleTime"));
            return "出厂确认成功";
        });

        handlers.put("queryCBRegisteredCar", p -> list(p, r -> takesBatchNumber(r)
                && ("1".equals(p.get("isAll")) || s(r, "BATCH_NUMBER").isEmpty()), this::car));
        handlers.put("saveBatchNumberByCarId", p -> {
            JsonObject r = record(p.get("carId"));
            // JsonPrimitive equality keeps a string apart from a number, so only batch numbers
            // stored as JSON strings match.
            if (!table("batchNumbers").contains(new JsonPrimitive(p.get("batchNumber")))) {
                throw new Fail("批次号不存在");
            }
            r.addProperty("BATCH_NUMBER", p.get("batchNumber"));
            return "批次号保存成功";
        });

        handlers.put("queryGPSCar", p -> list(p, r -> (!s(r, "LOCATER_CODE").isEmpty() || !s(r, "PhoneGPS").isEmpty())
                && eq(p.get("rawId"), s(r, "materialId")), this::gps));
        handlers.put("queryGPSCar_detail", p -> {
            JsonArray list = new JsonArray();
            // BatchId is the record id; the answer is an array of one.
            list.add(view(record(p.get("BatchId")), "BATCH_ID=id", "Suttle_Time=suttleTime", "Confirmdate=confirmTime",
                    "Unload_Time=unloadTime", "DRIVER_PASSWORD", "GPSCODE=LOCATER_CODE", "PhoneGPS", "CREATEDATE=recordTime"));
            return list;
        });
        handlers.put("queryGPSCar_Picture", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement photo : photos(record(p.get("BatchId")))) {
                JsonObject o = new JsonObject();
                o.add("PHONE_IMG", photo);
                list.add(o);
            }
            return list;
        });
    }

    /** registerCar and registerTrain: checks the request, adds a record in state 0, answers its barcode. */
    private String register(Params p, String vType) {
        // The checks run in this order, so a request with several faults gets the message of the
        // first.
        need("customers", "customId", p.get("customerId"), "客户不存在");
        need("materials", "materialId", p.get("materialId"), "物资不存在");
        // The contract must belong to this customer and material, with transType 100602 for train
        // and 100601 for any other vType.
        JsonObject contract = need("contracts", "contractId", p.get("contractId"), "合同不存在");
        if (!s(contract, "customId").equals(p.get("customerId")) || !s(contract, "materialId").equals(p.get("materialId"))
                || !s(contract, "transType").equals("train".equals(vType) ? "100602" : "100601")) {
            throw new Fail("合同与客户、物资不符");
        }
        if (p.get("carNo").isEmpty()) {
            throw new Fail("车号不能为空");
        }
        if (p.get("estimateWeight").isEmpty()) {
            throw new Fail("装载量不能为空");
        }
        if ("train".equals(vType) && (p.get("arriveStation").isEmpty() || p.get("planNum").isEmpty())) {
            throw new Fail("请填写到站和计划号");
        }
        // The new id is the largest id plus one, 1 on an empty table; an id that does not parse as
        // an int ends as a SOAP fault. The same pass rejects a carNo already registered and below
        // state 100.
        int id = 0;
        for (JsonObject r : rows("records")) {
            if (s(r, "carNo").equals(p.get("carNo")) && state(r) < 100) {
                throw new Fail("车辆" + p.get("carNo") + "已登记，尚未出厂");
            }
            id = Math.max(id, Integer.parseInt(s(r, "id")));
        }
        id++;
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(id));
        r.addProperty("vType", vType);
        for (String k : new String[]{"customerId", "materialId", "contractId", "carNo", "createOp", "estimateWeight",
                "DRIVER_NAME", "DRIVER_TEL", "DRIVER_PASSWORD", "LOCATER_CODE"}) {
            // Missing parameters are stored as "", so every new record has all these keys.
            r.addProperty(k, p.get(k));
        }
        r.addProperty("ARRIVE_STATION", p.get("arriveStation"));
        r.addProperty("PLAN_NUM", p.get("planNum"));
        r.addProperty("state", 0);
        r.addProperty("recordTime", now());
        // Example: id 7 gives "CL0007"; longer ids are not cut, so 12345 gives "CL12345".
        r.addProperty("bpOutId", String.format("CL%04d", id));
        // Must follow the id fields above, since the names are looked up from them.
        fillNames(r);
        table("records").add(r);
        return s(r, "bpOutId");
    }

    // ---- views of a record, one per domain class the app reads ----

    private JsonObject car(JsonObject r) {
        // Fields the record lacks are left out of the answer rather than sent as null.
        return view(r, "id", "carNo", "customer", "material", "operator", "recordTime", "payment", "state",
                "DRIVER_PASSWORD", "ARRIVE_STATION", "PLAN_NUM", "BATCH_NUMBER", "bpOutId", "suttle", "suttleTime");
    }

    private JsonObject scene(JsonObject r) {
        JsonObject o = view(r, "outId=bpOutId", "carNo", "rawName=material", "regTime=recordTime",
                "customerName=customer", "suttle", "suttleTime", "carStatus=state");
        o.addProperty("isConfirm", state(r) >= 30 ? 1 : 0);
        return o;
    }

    private JsonObject supervise(JsonObject r) {
        JsonObject o = view(r, "carId=id", "superviseId=id", "carNo", "rawName=material", "opName=operator",
                "CUSTOMER_NAME=customer", "regTime=recordTime");
        o.addProperty("isWeight", s(find("materials", "materialId", s(r, "materialId")), "isWeight"));
        return o;
    }

    private JsonObject gps(JsonObject r) {
        JsonObject o = view(r, "BATCH_ID=id", "CAR_CODE=carNo", "CUSTOMER_NAME=customer", "GPSCODE=LOCATER_CODE",
                "PhoneGPS", "CREATEDATE=recordTime", "MATERAIL=material");
        o.addProperty("PHOTO_NUM", String.valueOf(photos(r).size()));
        return o;
    }

    /** Copies the named fields of o; "out=src" copies src under the name out. */
    private static JsonObject view(JsonObject o, String... keys) {
        JsonObject v = new JsonObject();
        for (String k : keys) {
            // Example: "outId=bpOutId" gives the name outId and the source bpOutId; a key without
            // "=" is used for both.
            String[] names = k.split("=");
            JsonElement e = o.get(names[names.length - 1]);
            if (e != null) {
                v.add(names[0], e);
            }
        }
        return v;
    }

    // ---- helpers ----

    /** Records between queryStartDate and queryEndDate whose carNo contains the given one, kept by keep. */
    private JsonArray list(Params p, Predicate<JsonObject> keep, Function<JsonObject, JsonObject> view) {
        // Times compare as strings, which orders them only because recordTime has the fixed TIME
        // pattern; an end given as a date alone sorts before every time on that day, so that day
        // is left out. An empty carNo matches every record.
        String start = p.get("queryStartDate"), end = p.get("queryEndDate");
        JsonArray list = new JsonArray();
        for (JsonObject r : rows("records")) {
            String time = s(r, "recordTime");
            if ((start.isEmpty() || time.compareTo(start) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0)
                    && s(r, "carNo").contains(p.get("carNo")) && keep.test(r)) {
                list.add(view.apply(r));
            }
        }
        return list;
    }

    private boolean registeredMatch(Params p, JsonObject r) {
        return eq(p.get("rawId"), s(r, "materialId")) && eq(p.get("opId"), s(r, "createOp")) && eq(p.get("vType"), s(r, "vType"));
    }

    private JsonArray select(String table, Predicate<JsonObject> keep) {
        JsonArray list = new JsonArray();
        for (JsonObject o : rows(table)) {
            if (keep.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private boolean hasContract(String customerId, String materialId) {
        for (JsonObject c : rows("contracts")) {
            if (s(c, "customId").equals(customerId) && s(c, "materialId").equals(materialId)) {
                return true;
            }
        }
        return false;
    }

    /** Sets the names shown for a record from its ids. */
    private void fillNames(JsonObject r) {
        r.addProperty("customer", s(find("customers", "customId", s(r, "customerId")), "customName"));
        r.addProperty("material", s(find("materials", "materialId", s(r, "materialId")), "materialName"));
        r.addProperty("operator", s(find("users", "userId", s(r, "createOp")), "userName"));
        // Contracts hold the payment code; a record shows the name that the app gives it.
        String payment = s(find("contracts", "contractId", s(r, "contractId")), "payment");
        r.addProperty("payment", payment.equals("1") ? "长期" : payment.equals("2") ? "单次" : payment.equals("3") ? "包干" : payment);
    }

    /** Exit confirmation: state 100 (出厂), by whom and when. */
    private void confirmExit(JsonObject r, String opId) {
        r.addProperty("state", 100);
        r.addProperty("confirmOp", opId);
        r.addProperty("confirmTime", now());
    }

    private boolean takesBatchNumber(JsonObject r) {
        JsonObject m = find("materials", "materialId", s(r, "materialId"));
        return m != null && m.has("takesBatchNumber") && m.get("takesBatchNumber").getAsBoolean();
    }

    private static boolean isCar(JsonObject r) {
        return "car".equals(s(r, "vType"));
    }

    private static boolean supervised(JsonObject r) {
        return r.has("supervised") && r.get("supervised").getAsBoolean();
    }

    private static int state(JsonObject r) {
        // This class writes only 0, 30, 50 and 100; 20 and 90 are only checked. A record without
        // state throws, which ends as a SOAP fault.
        return r.get("state").getAsInt();
    }

    private static JsonArray photos(JsonObject r) {
        return r.has("photos") ? r.getAsJsonArray("photos") : new JsonArray();
    }

    private JsonObject record(String id) {
        return need("records", "id", id, "没有找到该车辆");
    }

    private JsonObject byOutId(String outId) {
        return need("records", "bpOutId", outId, "没有找到该车辆");
    }

    private JsonObject need(String table, String key, String value, String message) {
        JsonObject o = find(table, key, value);
        if (o == null) {
            throw new Fail(message);
        }
        return o;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : rows(table)) {
            // The first match wins; an empty value also matches rows lacking the key, since s
            // gives "" for them.
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name) {
        // The list is new but holds the stored objects, so changing one changes data.
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(name)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** A string field, "" when o or the field is missing. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Numbers read as their text, e.g. id 7 as "7", so ids compare as strings however they are
        // stored.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An empty filter matches everything. */
    private static boolean eq(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- SOAP over HTTP ----

    private synchronized void exchange(HttpExchange ex) throws IOException {
        // Synchronized, so requests run one at a time and handlers change data without other
        // locking.
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed for getElementsByTagNameNS and getLocalName; without it local names are null.
            factory.setNamespaceAware(true);
            Element soapBody = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            // The call is the first element inside Body; a missing or empty Body throws and
            // becomes a soap:Server fault.
            Element call = children(soapBody).get(0);
            String method = call.getLocalName();
            Handler handler = handlers.get(method);
            if (handler == null) {
                status = 500;
                body = fault("soap:Client", "未知方法: " + method);
            } else {
                Params p = new Params();
                for (Element e : children(call)) {
                    // Each child's text becomes a parameter under its local name; a repeated name
                    // keeps the last value.
                    p.put(e.getLocalName(), e.getTextContent());
                }
                boolean ok = true;
                String result = "", exception = "";
                try {
                    Object o = handler.call(p);
                    result = o instanceof String ? (String) o : gson.toJson(o);
                } catch (Fail f) {
                    ok = false;
                    exception = f.getMessage();
                }
                String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
                body = "<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result><succeed>" + ok
                        + "</succeed><jsonResult>" + esc(result) + "</jsonResult><exception>" + esc(exception)
                        + "</exception></" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = fault("soap:Server", String.valueOf(e));
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count; each Chinese character here
        // takes three bytes.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String fault(String code, String message) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(message) + "</faultstring></soap:Fault>";
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String esc(String text) {
        // & must be replaced first, else the & of &lt; would be escaped again into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
