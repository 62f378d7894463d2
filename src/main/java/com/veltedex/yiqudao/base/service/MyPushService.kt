/*
 * Extends the igexin SDK's PushService unchanged, giving the app its own service class for it.
 */
package com.veltedex.yiqudao.base.service

import com.igexin.sdk.PushService

class MyPushService : PushService(){

}
