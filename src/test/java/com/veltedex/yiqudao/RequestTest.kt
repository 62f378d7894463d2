/*
 * Calls HttpRequest directly and checks what reaches a subscriber: an encrypted request the server
 * can read, a refusal that still arrives as a parsed entity with its code, an HTTP failure that
 * arrives as an IOException, and a cached answer served after a second server has stopped.
 */
package com.veltedex.yiqudao

import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.ExternalEntity
import com.veltedex.yiqudao.entity.UserEntity
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.StubServer
import unnamed.ApiUrls
import unnamed.HttpRequest
import java.io.IOException

/** The request layer (HttpRequest) against the server stand-in: what reaches a caller's answer and error paths. */
class RequestTest : AppTest() {

    /** Subscribes as the screens do and returns what reached the caller: the answer or the error. */
    private fun outcome(request: Observable<*>): Any {
        var out: Any? = null
        // Both callbacks write to out, so whichever fires is returned.
        request.subscribe({ out = it }, { out = it })
        waitFor { out != null }
        return out!!
    }

    @Test
    fun anEncryptedRequestIsReadByTheServerAndARefusalIsAnAnswerWithItsCode() {
        val sent = outcome(HttpRequest.postEncryptJson(ApiUrls.AppUrls.sendVerificationCodeUrl()).add("phone", "13900000001")
            .setCacheEnabled(false).asClass(BaseEntity::class.java)) as BaseEntity
        assertEquals("200", sent.code)
        // Appending "0" makes a code one digit longer than the issued one, so it cannot match.
        val wrong = server!!.issuedCode("13900000001") + "0"
        val refused = outcome(HttpRequest.postEncryptJson(ApiUrls.AppUrls.loginByPhoneCodeUrl()).add("phone", "13900000001")
            .add("phoneCode", wrong).setCacheEnabled(false).asClass(UserEntity::class.java)) as UserEntity
        // The refusal arrives through the answer path as a UserEntity carrying code and msg, not
        // as an error.
        assertEquals(listOf("400", "验证码错误"), listOf(refused.code, refused.msg))
    }

    @Test
    fun aFailedRequestReachesTheErrorPathUnlessTheCacheHoldsAnAnswer() {
        val missing = outcome(HttpRequest.postJson(ApiUrls.baseUrl() + "app/api/none").asClass(BaseEntity::class.java))
        assertEquals("HTTP 404", (missing as IOException).message)

        // Port 0 lets the system pick a free port for a second server that can be stopped alone.
        val other = StubServer.start(0)
        val url = other.baseUrl() + "app/api/basic/external"
        fun request(cache: Boolean) = HttpRequest.postEncryptJson(url).setCacheEnabled(cache).asClass(ExternalEntity::class.java)
        val first = outcome(request(true)) as ExternalEntity
        other.stop()
        // With caching off, the stopped server turns into an IOException.
        assertTrue(outcome(request(false)) is IOException)
        // With caching on, the first reply is served again after the server has stopped.
        assertEquals(first.data.agreement, (outcome(request(true)) as ExternalEntity).data.agreement)
    }
}
