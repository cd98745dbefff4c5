/*
 * Stand-in for the chat server the phone client talks to, which cannot be had: a plain Java SE
 * program speaking the protocol written down in unnamed.Session. All state is in memory and every
 * answer is computed from it: accounts, public rooms and the rooms users create, each user's home,
 * who is where, chat, private messages, invitations, blocks, search and photos.
 * Start: java -cp target/classes chatserver.ChatServer [port]
 */
package chatserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatServer extends Thread {

    static final String[] PUBLIC = { "Beach", "Park", "Mall", "Club", "Disco" };
    static final int ROOM_SIZE = 20;

    static final class Account {
        String name, password, country, description, email;
        boolean male = true;
        int age;
        byte[] photo;
        final Set<String> blocked = new HashSet<>();
    }

    static final class Room {
        String name, password = "";
        int type;
        boolean text;
        final List<Client> members = new ArrayList<>();
    }

    final ServerSocket socket;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Client> online = new HashMap<>();
    final List<Room> rooms = new ArrayList<>();
    final Map<String, Room> homes = new HashMap<>();

    public ChatServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        for (int t = 0; t < 2; t++)
            for (int i = 0; i < PUBLIC.length; i++) {
                Room r = new Room();
                r.name = PUBLIC[i];
                r.type = i + 2;
                r.text = t == 1;
                rooms.add(r);
            }
        setDaemon(true);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
        System.out.println("chat server on port " + server.port());
        server.run();
    }

    public void run() {
        try {
            while (true)
                new Client(socket.accept()).start();
        } catch (IOException e) {
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    static boolean goodName(String s) {
        if (s.length() == 0 || s.length() > 16)
            return false;
        for (int i = 0; i < s.length(); i++)
            if (Character.isDigit(s.charAt(i)) || ",;:".indexOf(s.charAt(i)) >= 0)
                return false;
        return true;
    }

    final class Client extends Thread {
        final Socket link;
        final DataOutputStream out;
        Account account;
        Room room;
        int x, y, hair, shirt, legs, body;

        Client(Socket link) throws IOException {
            this.link = link;
            out = new DataOutputStream(link.getOutputStream());
            setDaemon(true);
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(link.getInputStream());
                while (true) {
                    String type = in.readUTF();
                    String[] f = new String[in.readShort()];
                    for (int i = 0; i < f.length; i++)
                        f[i] = in.readUTF();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    synchronized (ChatServer.this) {
                        try {
                            handle(type, f, bytes);
                        } catch (RuntimeException e) {
                            send("ERR", new String[] { "Bad request" }, null);
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                synchronized (ChatServer.this) {
                    logout();
                }
            }
        }

        void send(String type, String[] fields, byte[] photo) {
            try {
                synchronized (out) {
                    out.writeUTF(type);
                    out.writeShort(fields.length);
                    for (String f : fields)
                        out.writeUTF(f);
                    out.writeInt(photo == null ? 0 : photo.length);
                    if (photo != null)
                        out.write(photo);
                    out.flush();
                }
            } catch (IOException e) {
            }
        }

        void ok(String... fields) {
            send("OK", fields, null);
        }

        void err(String reason) {
            send("ERR", new String[] { reason }, null);
        }

        void push(String user, String type, String... fields) {
            Client c = online.get(user);
            if (c != null)
                c.send(type, fields, null);
        }

        // to everyone else in the room
        void others(String type, String field) {
            if (room != null)
                for (Client c : room.members)
                    if (c != this)
                        c.send(type, new String[] { me(), field }, null);
        }

        String me() {
            return account.name;
        }

        String entry() {
            return me() + "," + (account.male ? 0 : 1) + "," + hair + "," + shirt + "," + legs + "," + body + "," + x + "," + y;
        }

        void handle(String type, String[] f, byte[] bytes) {
            if (type.equals("REGISTER")) {
                if (!goodName(f[0]))
                    err("Names are letters only");
                else if (accounts.containsKey(f[0]))
                    err("The name " + f[0] + " is taken");
                else {
                    Account a = new Account();
                    a.name = f[0];
                    a.password = f[1];
                    a.email = f[6];
                    details(a, f);
                    accounts.put(a.name, a);
                    ok();
                }
                return;
            }
            if (type.equals("PROFILE") || type.equals("LOGIN")) {
                Account a = accounts.get(f[0]);
                if (a == null || !a.password.equals(f[1])) {
                    err(a == null ? "Unknown user " + f[0] : "Wrong password");
                    return;
                }
                if (type.equals("PROFILE"))
                    details(a, f);
                else {
                    account = a;
                    online.put(a.name, this);
                    for (String b : f[2].split(";"))
                        if (b.length() > 0)
                            a.blocked.add(b);
                }
                ok();
                return;
            }
            if (account == null) {
                err("Not logged in");
                return;
            }
            if (type.equals("ROOMS")) {
                StringBuilder list = new StringBuilder();
                for (Room r : rooms)
                    if (r.text == Boolean.parseBoolean(f[0]))
                        list.append(r.name).append(r.members.size()).append(',').append(ROOM_SIZE).append(',')
                                .append(r.type).append(',').append(r.password.length() > 0 ? 1 : 0);
                ok(list.toString());
            } else if (type.equals("CREATE")) {
                boolean text = Boolean.parseBoolean(f[3]);
                if (!goodName(f[0]))
                    err("Room names are letters only");
                else if (find(f[0], text) != null || accounts.containsKey(f[0]))
                    err("The room " + f[0] + " exists");
                else {
                    Room r = new Room();
                    r.name = f[0];
                    r.password = f[1];
                    r.type = Integer.parseInt(f[2]);
                    r.text = text;
                    rooms.add(r);
                    join(new String[] { r.name + ";" + text + ";" + r.password, f[4], f[5], f[6], f[7], f[8], f[9], f[10] });
                }
            } else if (type.equals("JOIN"))
                join(f);
            else if (type.equals("LEAVE")) {
                leave();
                ok();
            } else if (type.equals("SAY")) {
                others("SAID", f[0]);
                ok();
            } else if (type.equals("TELL") || type.equals("INVITE")) {
                // reaches an online user who has not blocked the sender
                if (!online.containsKey(f[0]))
                    err(f[0] + " isn't online");
                else if (accounts.get(f[0]).blocked.contains(me()))
                    err(f[0] + " has blocked you");
                else {
                    if (type.equals("TELL"))
                        push(f[0], "PM", me(), f[1]);
                    else
                        push(f[0], "INVITED", me() + ";" + f[1]);
                    ok();
                }
            } else if (type.equals("MOVE")) {
                x = Integer.parseInt(f[0]);
                y = Integer.parseInt(f[1]);
                others("MOVED", x + "," + y);
                ok();
            } else if (type.equals("ACT")) {
                others("ACTED", f[0]);
                ok();
            } else if (type.equals("USER")) {
                Account a = accounts.get(f[0]);
                if (a == null)
                    err("Unknown user " + f[0]);
                else
                    send("OK", new String[] { a.name, String.valueOf(a.male), String.valueOf(a.age), a.country,
                            a.description }, a.photo);
            } else if (type.equals("STATUS")) {
                StringBuilder info = new StringBuilder();
                for (String n : f[0].split(";")) {
                    if (n.length() == 0)
                        continue;
                    Client c = online.get(n);
                    info.append(c != null).append(';');
                    if (c != null && c.room != null)
                        info.append(c.room.name).append(':').append(c.room.password.length() > 0).append(':')
                                .append(c.room.type).append(';');
                }
                ok(info.toString());
            } else if (type.equals("SEARCH")) {
                StringBuilder found = new StringBuilder();
                int age = Integer.parseInt(f[1]), gender = Integer.parseInt(f[2]);
                for (Account a : accounts.values())
                    if (a != account && a.name.toLowerCase().contains(f[0].toLowerCase())
                            && (age == 0 || a.age == age) && (gender == 2 || a.male == (gender == 0))
                            && ("null".equals(f[3]) || a.country.equals(f[3])))
                        found.append(a.name).append(online.containsKey(a.name) ? ";t;" : ";f;");
                ok(found.toString());
            } else if (type.equals("WHERE")) {
                Client c = online.get(f[0]);
                if (c == null || c.room == null)
                    ok();
                else
                    ok(c.room.name + ";" + c.room.text + ";" + c.room.type + (c.room.password.length() > 0 ? "p" : ""));
            } else if (type.equals("ANSWER")) {
                push(f[0], "ANSWERED", me(), f[1]);
                ok();
            } else if (type.equals("BLOCK") || type.equals("UNBLOCK")) {
                if (type.equals("BLOCK"))
                    account.blocked.add(f[0]);
                else
                    account.blocked.remove(f[0]);
                push(f[0], type.equals("BLOCK") ? "BLOCKED" : "UNBLOCKED", me());
                ok();
            } else if (type.equals("UPLOAD")) {
                account.photo = bytes;
                ok();
            } else if (type.equals("PHOTO")) {
                if (account.photo == null)
                    err("No image");
                else
                    send("OK", new String[0], account.photo);
            } else if (type.equals("UNPHOTO")) {
                account.photo = null;
                ok();
            } else if (type.equals("LOGOUT")) {
                ok();
                logout();
            } else
                err("Unknown request " + type);
        }

        void details(Account a, String[] f) {
            a.male = Boolean.parseBoolean(f[2]);
            a.age = Integer.parseInt(f[3]);
            a.country = f[4];
            a.description = f[5];
        }

        Room find(String name, boolean text) {
            for (Room r : rooms)
                if (r.name.equals(name) && r.text == text)
                    return r;
            return null;
        }

        // "room;text[;password]"; a user's name is that user's home
        void join(String[] f) {
            String[] target = f[0].split(";", -1);
            boolean text = Boolean.parseBoolean(target[1]);
            Room r = find(target[0], text);
            if (r == null && accounts.containsKey(target[0])) {
                String key = target[0] + ";" + text;
                r = homes.get(key);
                if (r == null) {
                    r = new Room();
                    r.name = target[0];
                    r.type = 1;
                    r.text = text;
                    homes.put(key, r);
                }
            }
            if (r == null) {
                err("No room " + target[0]);
                return;
            }
            if (r.password.length() > 0 && (target.length < 3 || !r.password.equals(target[2]))) {
                err("Wrong password");
                return;
            }
            if (r.members.size() >= ROOM_SIZE && !r.members.contains(this)) {
                err("The room is full");
                return;
            }
            leave();
            hair = Integer.parseInt(f[2]);
            shirt = Integer.parseInt(f[3]);
            legs = Integer.parseInt(f[4]);
            body = Integer.parseInt(f[5]);
            x = Integer.parseInt(f[6]);
            y = Integer.parseInt(f[7]);
            account.male = Boolean.parseBoolean(f[1]);
            StringBuilder others = new StringBuilder();
            for (Client c : r.members) {
                others.append(c.entry());
                c.send("USERS", new String[] { entry() }, null);
            }
            r.members.add(this);
            room = r;
            ok(others.toString());
        }

        void leave() {
            if (room == null)
                return;
            room.members.remove(this);
            for (Client c : room.members)
                c.send("LEFT", new String[] { me() }, null);
            room = null;
        }

        void logout() {
            leave();
            if (account != null && online.get(me()) == this)
                online.remove(me());
            try {
                link.close();
            } catch (IOException e) {
            }
        }
    }
}
