/*
 * Serves friend-group requests under PREFIX: handle() finds the user from the passCode and passes
 * the path tail to answer(), which is synchronized because every user's book sits in one shared
 * map and draws ids from one counter. A user's book is created on their first request with the
 * default group, which is flagged standard so that it is still found after renames and reorders.
 * Friends are plain maps kept in their group's list; moving a friend takes the map out of its old
 * group and appends it to the new one with an updated groupId. Any exception while reading or
 * answering a request becomes a fail reply, not an HTTP error.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor API's address book (MyUrl friend/*): each user's friend groups in order,
 * each with its friends. Every call checks the passCode against {@link StubServer#USERS}.
 * <ul>
 * <li>queryFriendByGroup → data [{id, name, friends:[{id, phoneNum, name, localHeaderImg, groupId}]}];
 * queryFriendGroup → data [{id, name}].</li>
 * <li>addFriendGroup (name), updateFriendGroup (id, name), deleteFriendGroup (id: its friends move to
 * the default group "我的好友", made first, which can't be deleted), orderFriendGroup (ids "3,7,5").</li>
 * <li>addFriend (phoneNum, name, groupId, localHeaderImg; no group → the default one),
 * updateFriend (the same plus id: also moves the friend, or sets the head), deleteFriend (id).</li>
 * </ul>
 */
class FriendService implements HttpHandler {
    static final String PREFIX = AccountService.PREFIX + "v1/friend/";
    private static final String DEFAULT_GROUP = "我的好友";

    private static final class Group {
        final String id;
        String name;
        final List<Map<String, Object>> friends = new ArrayList<>();
        boolean standard;

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final AccountService.Users users;
    /** userId -> groups in the user's order. */
    private final Map<String, List<Group>> books = new HashMap<>();
    private long nextId = 1;

    FriendService(AccountService.Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Http.Request r = new Http.Request(ex);
            AccountService.User u = users.byPassCode(r.get("passCode"));
            reply = u == null ? Http.fail("请重新登录") : answer(r.path.substring(PREFIX.length()), r, u);
        } catch (Exception e) {
            reply = Http.fail("请求有误: " + e);
        }
        Http.sendJson(ex, reply);
    }

    private synchronized String answer(String path, Http.Request r, AccountService.User u) {
        List<Group> groups = books.get(u.userId);
        if (groups == null) {
            groups = new ArrayList<>();
            groups.add(new Group(id(), DEFAULT_GROUP));
            groups.get(0).standard = true;
            books.put(u.userId, groups);
        }
        String name = r.get("name").trim();
        Group g = find(groups, r.get("id")), first = standard(groups);
        switch (path) {
            case "queryFriendByGroup":
            case "queryFriendGroup": {
                List<Object> data = new ArrayList<>();
                for (Group x : groups) {
                    data.add(path.equals("queryFriendGroup") ? Http.map("id", x.id, "name", x.name)
                            : Http.map("id", x.id, "name", x.name, "friends", x.friends));
                }
                return Http.ok("成功", data);
            }
            case "addFriendGroup":
            case "updateFriendGroup":
                if (name.isEmpty()) {
                    return Http.fail("分组名称不能为空");
                }
                for (Group x : groups) {
                    if (x.name.equals(name) && x != g) {
                        return Http.fail("分组名称已存在");
                    }
                }
                if (path.equals("addFriendGroup")) {
                    groups.add(new Group(id(), name));
                    return Http.ok("添加成功", null);
                }
                if (g == null) {
                    return Http.fail("分组不存在");
                }
                g.name = name;
                return Http.ok("修改成功", null);
            case "deleteFriendGroup":
                if (g == null) {
                    return Http.fail("分组不存在");
                }
                if (g == first) {
                    return Http.fail("默认分组不能删除");
                }
                groups.remove(g);
                for (Map<String, Object> friend : g.friends) {
                    friend.put("groupId", first.id);
                    first.friends.add(friend);
                }
                return Http.ok("删除成功", null);
            case "orderFriendGroup": {
                List<Group> ordered = new ArrayList<>();
                for (String id : r.get("ids").split(",")) {
                    Group x = find(groups, id.trim());
                    if (x != null && !ordered.contains(x)) {
                        ordered.add(x);
                    }
                }
                if (ordered.size() != groups.size()) {
                    return Http.fail("分组不完整");
                }
                groups.clear();
                groups.addAll(ordered);
                return Http.ok("排序成功", null);
            }
            case "addFriend":
            case "updateFriend":
                return saveFriend(groups, r, u, path.equals("addFriend"));
            case "deleteFriend":
                for (Group x : groups) {
                    for (Iterator<Map<String, Object>> it = x.friends.iterator(); it.hasNext(); ) {
                        if (it.next().get("id").equals(r.get("id"))) {
                            it.remove();
                            return Http.ok("删除成功", null);
                        }
                    }
                }
                return Http.fail("好友不存在");
            default:
                return null;
        }
    }

    private String saveFriend(List<Group> groups, Http.Request r, AccountService.User u, boolean add) {
        String phone = r.get("phoneNum").trim(), name = r.get("name").trim();
        if (name.isEmpty()) {
            return Http.fail("好友名称不能为空");
        }
        if (!phone.matches("1\\d{10}")) {
            return Http.fail("手机号格式不正确");
        }
        if (phone.equals(u.phoneNumber)) {
            return Http.fail("不能添加自己为好友");
        }
        Map<String, Object> friend = null;
        Group from = null;
        for (Group x : groups) {
            for (Map<String, Object> f : x.friends) {
                if (!add && f.get("id").equals(r.get("id"))) {
                    friend = f;
                    from = x;
                } else if (f.get("phoneNum").equals(phone)) {
                    return Http.fail("该好友已存在");
                }
            }
        }
        if (!add && friend == null) {
            return Http.fail("好友不存在");
        }
        if (from != null) {
            from.friends.remove(friend);
        }
        Group g = find(groups, r.get("groupId"));
        if (g == null) {
            g = standard(groups);
        }
        if (friend == null) {
            friend = Http.map("id", id());
        }
        friend.put("phoneNum", phone);
        friend.put("name", name);
        friend.put("localHeaderImg", r.get("localHeaderImg"));
        friend.put("groupId", g.id);
        g.friends.add(friend);
        return Http.ok(add ? "添加成功" : "修改成功", null);
    }

    /** The default group (made first, named {@link #DEFAULT_GROUP}; it can be renamed and moved, not deleted). */
    private static Group standard(List<Group> groups) {
        for (Group x : groups) {
            if (x.standard) {
                return x;
            }
        }
        return null;
    }

    private static Group find(List<Group> groups, String id) {
        for (Group x : groups) {
            if (x.id.equals(id)) {
                return x;
            }
        }
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }
}
