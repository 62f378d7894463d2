package unnamed

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import java.lang.ref.WeakReference

/**
 * The app's wrapper over ARouter; it also keeps the list of live activities.
 */
class Router private constructor() {
    /**
     * Weak references, so this list never keeps a finished activity in memory. It is not
     * synchronized, so use it from the main thread.
     */
    private val activities = mutableListOf<WeakReference<Activity>>()

    fun build(path: String): Postcard = ARouter.getInstance().build(path)

    fun <T> navigation(service: Class<out T>): T = ARouter.getInstance().navigation(service)

    fun inject(target: Any) {
        ARouter.getInstance().inject(target)
    }

    /**
     * Looks up an ARouter service (IProvider) by its class.
     */
    fun <T> getService(service: Class<out T>): T = navigation(service)

    /**
     * Records a live activity; it is dropped again when it is destroyed.
     */
    fun addActivity(activity: Activity) {
        // Only a LifecycleOwner is removed on destroy, and each such removal also clears
        // references already collected. getActivities skips cleared entries meanwhile.
        activities.add(WeakReference(activity))
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) activities.removeAll { it.get() == null || it.get() === activity }
        })
    }

    /**
     * The recorded activities still alive, oldest first.
     */
    fun getActivities(): List<Activity> = activities.mapNotNull { it.get() }

    companion object {
        /**
         * Created eagerly with the class; every caller gets this one instance.
         */
        private val instance = Router()

        @JvmStatic
        fun getInstance(): Router = instance

        /**
         * ARouter's set-up; the application calls it once in onCreate.
         */
        @JvmStatic
        fun init(application: Application) {
            // This has to run before any build, navigation or inject call.
            ARouter.init(application)
        }
    }
}
