/*
 * Keeps the signed-in user as one Gson JSON string under the "user_info" preference and parses it
 * again on every read. A user counts as logged in while that record holds a non-empty token, so
 * delete() blanking the record ends the login. Field getters turn a missing user or an empty field
 * into a fixed default. Sex is kept in its own preference while logged out and inside the user
 * record while logged in, so the two values are kept apart.
 */
package com.braderio.rebate.util

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.braderio.rebate.entity.User
import com.braderio.util.Prefs

object UserZone {

    /** Callers reach these members as UserZone.instance.x and under the names below. */
    val instance get() = this

    fun saveUser(context: Context, user: User) = save(context, user)

    fun deleteUser(context: Context) = delete(context)

    fun getUserToken(context: Context) = getToken(context)

    fun getUserTbOpenId(context: Context) = getUserTOpenId(context)

    fun save(context: Context, user: User) {
        Prefs.put(context, "user_info", Gson().toJson(user))
    }

    /**
     * Parses the stored JSON on each call; an empty record yields null, and a parse failure is
     * caught and also returns null.
     */
    fun getUser(context: Context?): User? {
        try {
            return Gson().fromJson(Prefs.get<String>(context, "user_info", ""), User::class.java)
        } catch (exception: Exception) {
            return null
        }

    }

    fun delete(context: Context) {
        Prefs.put(context, "user_info", "")
    }


    fun getToken(context: Context): String? {
        // With no user this returns "", and with a stored user but no token it returns null;
        // isLogin treats both as logged out.
        return if (getUser(context) == null) "" else getUser(context)?.userToken
    }

    fun saveUserNick(context: Context, nick: String) {
        // This needs a stored user, because with none user!! throws.
        val user = getUser(context)
        user?.nick = nick
        save(context, user!!)
    }

    fun getUserNick(context: Context): String {
        val user = getUser(context)
        return if (TextUtils.isEmpty(user?.nick)) "" else user?.nick!!
    }

    fun getPhone(context: Context): String {
        val user = getUser(context)
        return if (TextUtils.isEmpty(user?.phone)) "" else user?.phone!!
    }

    fun getGrowth(context: Context): String {
        val user = getUser(context)
        // Growth defaults to "0" rather than "" when it is missing.
        return if (TextUtils.isEmpty(user?.growthSum)) "0" else user?.growthSum!!
    }

    fun getUserAlipay(context: Context): String {
        val user = getUser(context)
        return if (TextUtils.isEmpty(user?.alipay)) "" else user?.alipay!!
    }

    fun getUserTOpenId(context: Context): String {
        val user = getUser(context)
        return if (TextUtils.isEmpty(user?.tbopenId)) "" else user?.tbopenId!!
    }

    fun saveUserSex(context: Context, sex: Int) {
        // While logged out, the choice goes to sp_user_sex. Once logged in, it is written into the
        // user record instead.
        if (!isLogin(context)) {
            Prefs.put(context, "sp_user_sex", sex)
        } else {
            val user = getUser(context)
            user?.sex = sex
            save(context, user!!)
        }
    }

    fun getUserSex(context: Context): Int {
        if (!isLogin(context)) {
            // Both branches default to 2; a logged-in user reads 1 only when the record holds
            // exactly 1.
            return Prefs.get(context, "sp_user_sex", 2)
        } else {
            val user = getUser(context)
            return if (user != null && user.sex == 1) 1 else 2
        }

    }

    fun isLogin(context: Context): Boolean {
        return !TextUtils.isEmpty(getToken(context))
    }

    fun isSpecialChannel(context: Context): Boolean {
        // The flag is read with false as its default.
        return Prefs.get(context, "sp_special_channel", false)
    }
}
