// Plain stand-in for ali-auth's Session (com.ali.auth.third.core.model): the signed-in Taobao
// account; every field is null while no one is signed in.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String openId;
    public String userid;
    public String topAccessToken;
}
