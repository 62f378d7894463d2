/*
 * Lets the user record a short voice greeting, play it back, upload it and manage the greetings
 * already stored on the server. A single state value drives the main button: 0 is ready, 1 is
 * recording and 2 is recorded. The tick runnable counts seconds while recording, stopping moves to
 * state 2, and save or delete resets to 0. A finished recording reaches the recorder listener and
 * is kept as the only file in recordFiles. Saving uploads that file, registers the returned paths
 * as talk type 3, then reloads the list, whose rows can be played or deleted through a
 * bottom-sheet dialog.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import android.net.Uri
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kongzue.dialog.v3.TipDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.VoiceAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.GreetEntity

import java.io.File

import unnamed.ApiUrls
import unnamed.TransferListener
import unnamed.AudioPlayer
import unnamed.AudioRecordListener
import unnamed.AudioRecorder
import unnamed.AvatarUploader
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import unnamed.ClickUtils
import unnamed.FileHelper
import unnamed.HttpLifecycle
import unnamed.HttpRequest
import unnamed.Logger
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.ResourceHelper
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems

class VoiceFragment : BaseFragment() {

    /**
     * Folder for recordings inside the external cache directory; initRecorder creates it, and the
     * delete button removes it and creates it again.
     */
    private lateinit var audioDir: File

    override fun getLayoutId() = R.layout.app_fragment_hi_voice

    /**
     * Bound to the looper of the thread that creates the fragment; recordTick is posted here and
     * updates views from it.
     */
    private val handler = Handler()

    // 录音时长
    private var recordSeconds = 0

    // 录制的录音Uri
    private lateinit var recordUri: Uri

    /**
     * Created in initList; initData and the network callbacks use it, so initList has to run
     * before them.
     */
    private lateinit var listAdapter: VoiceAdapter

    // 录制状态
    private var state = 0

    // 录制的音频时长
    private var recordDuration: Int = 0

    /**
     * Set only from a non-null uri in onFinish.
     */
    private lateinit var recordFile: File

    /**
     * Holds at most one file, the latest finished recording; uploadVoice gets this same list
     * object and clears it after a successful upload.
     */
    private var recordFiles = mutableListOf<File>()

    /**
     * Runs once per second while recording. With recordSeconds starting at 0, it shows 0s to 11s
     * and sets state 1 each time; on the run where the count is 12, it sets state 2 and does not
     * reschedule. The count is increased after every run, on both branches.
     */
    private val recordTick = object : Runnable {
        override fun run() {
            if (recordSeconds < 12) {
                handler.postDelayed(this, 1000L)
                rootView.findViewById<AppCompatTextView>(R.id.voice_second)
                    .text = "${recordSeconds}s"
                state = 1
                updateState(state)
            } else {
                // Reaching 12 only changes the screen and does not call stopRecord; the recorder
                // has its own limit of 12, set in initRecorder.
                state = 2
                updateState(state)
            }
            ++recordSeconds
        }
    }

    private fun initRecorder() {
        audioDir = File(activity?.externalCacheDir, "audio_cache")
        if (!audioDir.exists()) {
            audioDir.mkdirs()
        }
        // The recorder is a shared instance, so the save path, limit and listener set here apply
        // to every later startRecord, stopRecord and release call.
        AudioRecorder.getInstance(activity).setAudioSavePath(audioDir.absolutePath)
        AudioRecorder.getInstance(activity).setMaxVoiceDuration(12)
        // Only the finished recording is handled
        AudioRecorder.getInstance(activity).setAudioRecordListener(object : AudioRecordListener {
            override fun onInitTip() {

            }

            override fun onRecordingTip() {

            }

            override fun onTooShortTip() {

            }

            override fun onCancelTip() {

            }

            // uri may be null. The recording is then ignored: recordUri, recordFile and recordFiles
            // are left as they were.
            override fun onFinish(uri: Uri?, duration: Int) {
                uri ?: return
                uri?.let {
                    recordUri = it
                }
                recordDuration = duration
                recordFile = File(uri?.path)
                // If the cache folder is gone, the new file is not added and recordFiles keeps its
                // previous content.
                if (audioDir.exists()) {
                    recordFiles.clear()
                    recordFiles.add(recordFile)
                }
                Logger.log(uri, duration)
            }

            override fun onTimeoutTip(value: Int) {

            }

            override fun onStartRecord() {

            }

            override fun onDestroyTip() {

            }

            override fun onVolumeChanged(value: Int) {

            }

        })
    }

    private fun initList() {
        listAdapter = VoiceAdapter()
        rootView.findViewById<RecyclerView>(R.id.voice_recycler).run {
            adapter = listAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
        // Shows this layout while the server list has no items.
        listAdapter.setEmptyView(R.layout.app_empty_voice_view)
    }

    /**
     * State 0 hides save and delete and shows the ready tip. State 1 only swaps the button
     * background, leaving the other views as they were. State 2 shows save and delete, the play
     * background and the edit tip. Any other value changes nothing.
     */
    private fun updateState(state: Int) {
        when (state) {
            0 -> {
                rootView.findViewById<AppCompatImageButton>(R.id.edit_voice).background = ResourceHelper.getDrawable(R.drawable.bg_edit_voice_beat)
                rootView.findViewById<AppCompatImageButton>(R.id.voice_save_btn).visibility = View.GONE
                rootView.findViewById<AppCompatImageButton>(R.id.voice_delete_btn).visibility = View.GONE
                rootView.findViewById<AppCompatTextView>(R.id.voice_second).text = getString(R.string.voice_record_ready_tip)
            }
            1 -> {
                rootView.findViewById<AppCompatImageButton>(R.id.edit_voice).background = ResourceHelper.getDrawable(R.drawable.bg_edit_voice_stop)

            }
            2 -> {
                rootView.findViewById<AppCompatImageButton>(R.id.voice_save_btn).visibility = View.VISIBLE
                rootView.findViewById<AppCompatImageButton>(R.id.voice_delete_btn).visibility = View.VISIBLE
                rootView.findViewById<AppCompatImageButton>(R.id.edit_voice).background = ResourceHelper.getDrawable(R.drawable.bg_edit_voice_play)
                rootView.findViewById<AppCompatTextView>(R.id.voice_second).text = getString(R.string.voice_edit_tip)
            }
            else -> {

            }
        }
    }

    /**
     * Plays the local recording; all three listener callbacks are empty, so no playing mark is
     * shown for it.
     */
    private fun playAudio(audioUri: Uri) {
        AudioPlayer.getInstance().startPlay(activity, audioUri,
            object : TransferListener {
                override fun onComplete(uri: Uri?) {

                }

                override fun onStart(uri: Uri?) {

                }

                override fun onStop(uri: Uri?) {

                }
            })
    }

    /**
     * Releases the shared recorder; initRecorder is not called again afterwards.
     */
    private fun releaseRecorder() {
        AudioRecorder.getInstance(activity).release()
    }

    override fun initData() {
        super.initData()
        // Each tap acts according to the current state; updateState sets the look that matches
        // each state.
        rootView.findViewById<AppCompatImageButton>(R.id.edit_voice).setOnClickListener {
            when (state) {
                0 -> {
                    // A list of exactly 10 items blocks recording with a toast; with 9 items,
                    // recording starts.
                    if (listAdapter.data.size == 10) {
                        ToastUtil.show(this@VoiceFragment.requireContext(), "上传个数已达上线")
                        return@setOnClickListener
                    }
                    startRecord()
                    // A delay of 0 runs the first tick on the next loop pass, which shows the
                    // starting count and switches to state 1.
                    handler.postDelayed(recordTick, 0)
                }
                1 -> {
                    stopRecord()
                    // Removing the pending tick freezes the seconds shown at the moment of
                    // stopping.
                    stopRecordTick()
                    state = 2
                    updateState(state)
                }
                2 -> {
                    // Plays recordUri, which is set in onFinish; state stays 2, so repeated taps
                    // replay it.
                    playAudio(recordUri)
                    stopRecordTick()
                    ToastUtil.show(requireContext(), "播放")
                }
                else -> {

                }
            }
        }
        rootView.findViewById<AppCompatImageButton>(R.id.voice_delete_btn).setOnClickListener {
            state = 0
            // Reset to 1, not 0. The next recording's first tick then shows 1s, and state 2
            // arrives after 11 seconds instead of 12.
            recordSeconds = 1
            updateState(state)
            releaseRecorder()
            // Deletes the whole cache directory, not just the current file, and makes it again, so
            // the next recording is saved there and replaces the deleted file in recordFiles.
            FileHelper.delete(audioDir)
            // Only the folder is recreated; the recorder released above is not set up again here.
            audioDir.mkdirs()
        }
        rootView.findViewById<AppCompatImageButton>(R.id.voice_save_btn).setOnClickListener {
            // Same reset as delete, but the cache folder is kept and the stored recording is
            // uploaded.
            state = 0
            recordSeconds = 1
            updateState(state)
            uploadVoice(recordFiles)
        }
        // Only these two child views report clicks to the listener below.
        listAdapter.addChildClickViewIds(R.id.img_item_voice_play_voice, R.id.img_item_voice_opt)
        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps for which isFastClick returns true are ignored.
                if (!ClickUtils.Companion.isFastClick()) {
                    when (view.id) {
                        R.id.img_item_voice_play_voice -> {
                            // The server base path from loadGreet is joined directly to the item's
                            // content with no separator added.
                            val uri = Uri.parse("${listAdapter.audioUrl}${listAdapter.getItem(position).content}")
                            AudioPlayer.getInstance().startPlay(activity, uri,
                                object : TransferListener {
                                    override fun onComplete(uri: Uri?) {
                                        listAdapter.clearPlayingPosition()
                                    }

                                    override fun onStart(uri: Uri?) {
                                        // Marks this row as playing; completion and stop both
                                        // clear the mark.
                                        listAdapter.setPlayingPosition(position)
                                    }

                                    override fun onStop(uri: Uri?) {
                                        listAdapter.clearPlayingPosition()
                                    }
                                })
                        }
                        R.id.img_item_voice_opt -> {
                            showOptionDialog(position)
                        }
                    }
                }
            }
        })
    }

    private fun startRecord() {
        AudioRecorder.getInstance(activity).startRecord()
    }

    private fun stopRecord() {
        AudioRecorder.getInstance(activity).stopRecord()
    }

    private fun stopRecordTick() {
        handler.removeCallbacks(recordTick)
    }

    override fun initView() {
        super.initView()
        // The recorder and adapter are set up before loadGreet, whose result fills listAdapter.
        initRecorder()
        initList()
        loadGreet()
    }

    private fun uploadVoice(files: MutableList<File>) {
        // Called with the default false, so the tip stays open until dismissTip runs in a
        // callback.
        showTip()
        // The duration is sent as text in whole units as reported by the recorder, e.g. 7 becomes
        // "7". A failed upload closes the tip dialog and shows the error.
        AvatarUploader.getInstance().uploadFiles(files, "$recordDuration", "sayHello/voice", object : AvatarUploader.UploadCallback {
            override fun onFailure(msg: String) {
                dismissTip()
                ToastUtil.show(this@VoiceFragment.requireContext(), getString(R.string.net_error))
            }

            override fun onSuccess(urls: MutableList<MutableMap<String, String>>) {
                dismissTip()
                // This is recordFiles itself, so pressing save again uploads an empty list until a
                // new recording finishes.
                files.clear()
                // The upload result, one map per file, is passed on unchanged as filePaths.
                saveVoicePaths(urls)
            }

        })
    }

    private fun saveVoicePaths(voicePath: MutableList<MutableMap<String, String>>) {
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.addTalkUrl()).run {
                // Type 3 is the same type that loadGreet requests, so the reload after success
                // shows the new item.
                add("talkType", 3)
                add("filePaths", voicePath)
                asClass(BaseEntity::class.java)
            }, this
        ).subscribe({ baseEntity ->
            when (baseEntity.code) {
                "200" -> {
                    loadGreet()
                }
                else -> {
                    // Any code other than "200" shows the server's message; request errors go to
                    // VoicePathErrorHandler, which ignores them.
                    ToastUtil.show(this@VoiceFragment.requireContext(), baseEntity.msg)
                }
            }
        }, VoicePathErrorHandler.instance)
    }

    /**
     * Fetches talks of type 3. On "200", the audio base path is set before the list, so play
     * clicks can build full URLs. Other codes and errors leave the list unchanged.
     */
    private fun loadGreet() {
        HttpLifecycle.bind(
            HttpRequest.postEncryptJson(ApiUrls.AppUrls.talkListUrl()).run {
                add("talkType", 3)
                asClass(GreetEntity::class.java)
            }, this
        ).subscribe({ greetEntity ->
            when (greetEntity.code) {
                "200" -> {
                    listAdapter.audioUrl = greetEntity.data.visitPath
                    listAdapter.setList(greetEntity.data.userTalkList)
                }
            }

        }, GreetErrorHandler.instance)
    }

    /**
     * Deletes a talk by its id and reloads the list on "200"; other codes and errors change
     * nothing on screen.
     */
    private fun deleteTalk(talkId: Int) {
        HttpLifecycle.bind(
            HttpRequest
                .postEncryptJson(ApiUrls.AppUrls.deleteTalkUrl())
                .run {
                    add("talkId", talkId)
                    asClass(BaseEntity::class.java)
                },
            this
        ).subscribe({ baseEntity ->
            when (baseEntity.code) {
                "200" -> {
                    loadGreet()
                }
            }
        }, TalkDeleteErrorHandler.instance)
    }

    private fun showOptionDialog(position: Int) {
        val activity = activity as AppCompatActivity
        val sizeParams = BottomSheet(LayoutMode.WRAP_CONTENT)
        val dialog = MaterialDialog(requireActivity(), sizeParams)
        // Choosing index 0 deletes the talk at position; index 1 just closes the dialog.
        dialog.listItems(R.array.dialog_text_array) { _, which, _ ->
            when (which) {
                0 -> {
                    // Uses the position captured when the dialog was opened.
                    deleteTalk(listAdapter.getItem(position).id)
                }
                1 -> {
                    dialog.dismiss()
                }
            }
        }
        dialog.cornerRadius(5f)
        // Ties the dialog to the hosting activity's lifecycle.
        dialog.lifecycleOwner(activity)
        dialog.show()

    }

    /**
     * False keeps the tip open until dismissTip is called; true uses the normal show.
     */
    private fun showTip(autoDismiss: Boolean = false) {
        if (autoDismiss) {
            TipDialog.build(activity as AppCompatActivity).show();
        } else {
            TipDialog.build(activity as AppCompatActivity).showNoAutoDismiss()
        }
    }

    private fun dismissTip() {
        TipDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so that recordTick does not touch rootView after the fragment is
        // destroyed.
        stopRecordTick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
