/*
 * Holds the screen state for a Compose UI and drives a voice chat with a server-side assistant
 * over gRPC. It covers account requests, opening and closing a chat, and sending an ask as text or
 * recorded voice. After an ask it polls for the answer, saves each ask/answer pair and plays its
 * audio. Every server reply passes through onResponse, which folds it into the single UIState in
 * _uiState and restarts the info-message timer, while UI actions arrive through onUI. Chat
 * messages live in the _talk flow, and each new pair may feed the speaking and listening exercise
 * configs and is indexed incrementally in the native Fuzzy search under _fzfMutex. Asks are
 * serialized by _talkMutex, playback, auto-play and waiting run as cancellable jobs on
 * viewModelScope, and loginSetup must run after the user changes to reload that user's data.
 */
package com.solmenia.magpie.content

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solmenia.magpie.PieApp
import com.solmenia.magpie.R
import com.solmenia.magpie.audio.AudioHelper
import com.solmenia.magpie.content.bot.ListeningBot
import com.solmenia.magpie.content.bot.ListeningConfig
import com.solmenia.magpie.content.bot.ListeningExercise
import com.solmenia.magpie.content.bot.SpeakingBot
import com.solmenia.magpie.content.bot.SpeakingConfig
import com.solmenia.magpie.content.bot.SpeakingExercise
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.domain.UIEvent.AudioPlayChanged
import com.solmenia.magpie.domain.UIEvent.ChatTextChanged
import com.solmenia.magpie.domain.UIEvent.ExerciseAnswerChanged
import com.solmenia.magpie.domain.UIEvent.ExerciseAudioChanged
import com.solmenia.magpie.domain.UIEvent.ExerciseModeChanged
import com.solmenia.magpie.domain.UIEvent.ExerciseRatingChanged
import com.solmenia.magpie.domain.UIEvent.ExplodeAudioChanged
import com.solmenia.magpie.domain.UIEvent.ExplodeIndicesChanged
import com.solmenia.magpie.domain.UIEvent.HearProgressChanged
import com.solmenia.magpie.domain.UIEvent.HideTextChanged
import com.solmenia.magpie.domain.UIEvent.InfoMessageChanged
import com.solmenia.magpie.domain.UIEvent.ResponseTimeout
import com.solmenia.magpie.domain.UIEvent.SearchIndexChanged
import com.solmenia.magpie.domain.UIEvent.ShowClearHistoryDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowCloseChatDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowCloseListeningDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowCloseSpeakingDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowCreateChatDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowLogoutDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowMenuChanged
import com.solmenia.magpie.domain.UIEvent.ShowQuitAppDialogChanged
import com.solmenia.magpie.domain.UIEvent.ShowResetPasswordDialogChanged
import com.solmenia.magpie.domain.UIEvent.ToggleHideText
import com.solmenia.magpie.domain.UIEvent.ToggleShowMenu
import com.solmenia.magpie.domain.UIEvent.ToggleUseVoice
import com.solmenia.magpie.domain.UIEvent.UseVoiceChanged
import com.solmenia.magpie.domain.UIEvent.UserLogout
import com.solmenia.magpie.domain.UIEvent.UserPasswordChanged
import com.solmenia.magpie.domain.UIEvent.VocalIdChanged
import com.solmenia.magpie.domain.UIEvent.WaitProgressChanged
import com.solmenia.magpie.domain.UIState
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.TalkServer
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserEvent.CloseChatResponse
import com.solmenia.magpie.grpc.UserEvent.CreateChatResponse
import com.solmenia.magpie.grpc.UserEvent.LoginResponse
import com.solmenia.magpie.grpc.UserEvent.LogoutResponse
import com.solmenia.magpie.grpc.UserEvent.RechargeResponse
import com.solmenia.magpie.grpc.UserEvent.RegisterResponse
import com.solmenia.magpie.grpc.UserEvent.TalkResponse
import com.solmenia.magpie.grpc.UserEvent.UpdateResponse
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.utils.Constants
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.Storage
import com.solmenia.magpie.utils.dropInstruction
import com.solmenia.magpie.utils.elapsedSeconds
import com.solmenia.magpie.utils.getInstruction
import com.solmenia.magpie.utils.hasLetterChar
import com.solmenia.magpie.utils.hasUnicodeChar
import com.solmenia.magpie.utils.isEven
import com.solmenia.magpie.utils.loadBinaryFile
import com.solmenia.magpie.utils.toDateStamp
import com.solmenia.magpie.utils.toInstant
import com.solmenia.magpie.utils.toStamp
import dagger.hilt.android.lifecycle.HiltViewModel
import fuzzy.Fuzzy
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.xdrop.fuzzywuzzy.FuzzySearch
import me.xdrop.fuzzywuzzy.model.ExtractedResult
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Hilt supplies the Application, and app below reads it back as PieApp. Property initializers and
 * the two init blocks run in declaration order. The init blocks therefore run before _config,
 * _searchResults, _speaking, _listening and both exercise configs further down exist, and must not
 * touch them.
 */
@HiltViewModel
class PieViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Lazy, so the cast to PieApp happens on first use; every string lookup and
     * Storage.setFilesDir call goes through it.
     */
    private val app by lazy { getApplication<PieApp>() }

    /**
     * The single pending timer that blanks infoMsg; clearInfoMsg cancels it before starting
     * another, so only the latest message's timeout applies.
     */
    private var _clearInfoJob: Job? = null
    /**
     * Single source of screen state: every change replaces the whole UIState with a copy, so
     * readers of uiState see one consistent snapshot per write.
     */
    internal val _uiState = mutableStateOf(UIState())
    val uiState: State<UIState> = _uiState

    /**
     * Read fresh from the current state on each access; 0u means no stored account, and startUp
     * then skips auto-login.
     */
    val userId get() = uiState.value.userId

    // chat
    internal var _playJob: Job? = null
    /**
     * Job of the current startAutoPlay run; non-null while a play list is running, cleared by
     * stopAutoPlay or when the list finishes.
     */
    internal var _autoPlayJob: Job? = null
    /**
     * Job started by startWait; startWait and stopWait cancel it, so at most one wait runs at a
     * time.
     */
    internal var _waitJob: Job? = null
    /**
     * Per-step increment for the hearing progress animation launched in userTalkAsk. It is set to
     * a base rate when an ask is accepted and recomputed after each poll, so the bar tracks how
     * many polls have been used.
     */
    internal var _hearStep = 0F

    // fuzzy search
    private var _nextSn: Int = 1
    /**
     * Entry k is the message index whose date is the k-th stamp ending in '*', in stamp order.
     * fzfSetMessages rebuilds it and fzfSearchStamps maps stamp results through it. _nextSn above
     * is the serial number the next ask/answer pair will take.
     */
    var dateIndices: Array<Int> = arrayOf()
    /**
     * Serializes fzfSetMessages and fzfSearch, so a search never reads the native index while
     * messages or stamps are being added to it.
     */
    private val _fzfMutex = Mutex()

    // audio
    private val _audioHelper = AudioHelper(application)

    // gRPC
    private val _uri by lazy { Uri.parse(app.getString(R.string.server_url)) }
    /**
     * Built on first use from the server_url resource and the app assets; every UserRequest call
     * here passes it.
     */
    val talkServer by lazy { TalkServer(_uri, app.assets) }
    /**
     * Held by userTalkAsk for the whole ask-and-poll cycle, so only one ask is in flight. While it
     * is held, isTalkReady is false and userSendSettings sends nothing.
     */
    private val _talkMutex = Mutex()
    val isTalkReady get() = isChatOn && !_talkMutex.isLocked
    companion object {
        private const val TAG = "PieViewModel"
    }

    /**
     * Private preferences file holding the signed-in user's profile; read once in the first init
     * block and written by saveUserProfile.
     */
    private val _preferences: SharedPreferences
    init {
        _preferences = application.getSharedPreferences(
            Constants.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)
        // Loads the stored profile first, so userId is known for the Storage directory set on the
        // next line.
        loadUserProfile()
        // Done here, ahead of the _talk initializer below and the later _config and
        // exercise-config initializers that load through TalkModel and Storage.
        Storage.setFilesDir(app, userId) // for Storage
    }

    /**
     * Starts from the stored messages at index 0, or TalkModel.default when nothing loads.
     * addMessage, loadMessages and loginSetup replace it whole rather than mutating it.
     */
    private val _talk = MutableStateFlow(
        TalkModel.loadData(0) ?: TalkModel.default
    )
    val talk = _talk.asStateFlow()
    init {
        // Continues the pair numbering from the loaded talk, so new pairs get indices after the
        // stored ones.
        _nextSn = talk.value.nextSn
        Fuzzy.initFuzzy("default") // init fzf
        // The first indexing of messages and stamps is moved off the constructor and runs half a
        // second later on viewModelScope, under _fzfMutex.
        viewModelScope.launch {
            delay(500)
            fzfSetMessages()
        }
    }

    //*******************************************************************************
    fun loginSetup() {
        // Call after the signed-in user changes. It re-points Storage at that user's files, then
        // reloads messages, the search index, the chat config and both exercise configs, and drops
        // any open exercise. The talk reload and reindexing run in a coroutine, and the config
        // resets below do not wait for its delay.
        Storage.setFilesDir(app, userId) // for Storage
        // talk
        viewModelScope.launch {
            _talk.emit(TalkModel.loadData(0) ?: TalkModel.default)
            _nextSn = talk.value.nextSn
            // Old results point at the previous user's messages, so they are dropped.
            _searchResults.value = arrayOf()
            // fzf
            Fuzzy.initFuzzy("default")
            // Indexing waits half a second after the native index is reset, as in the init block.
            delay(500)
            fzfSetMessages()
        }
        // config
        _config.value = Storage.loadConfig() ?: TalkConfig.default
        // exercise
        _speaking.value = null
        speakingConfig = Storage.loadSpeakingConfig() ?: SpeakingConfig.default
        _listening.value = null
        listeningConfig = Storage.loadListeningConfig() ?: ListeningConfig.default
    }

    //***** UI state ****************************************************************
    val userName get() = uiState.value.userName
    val userEmail get() = uiState.value.userEmail
    val userPassword get() = uiState.value.userPassword
    val logged get() = uiState.value.logged
    val ackCode get() = uiState.value.ackCode

    private val _asstId get() = uiState.value.asstId
    val isAsstOn get() = logged && _asstId != 0u
    val isChatOn get() = isAsstOn && uiState.value.chatOn

    /**
     * Auto-login for a stored account. On Dispatchers.IO it retries userLogin up to
     * AUTO_LOGIN_TRY_TIMES times, AUTO_LOGIN_WAIT apart, and stops as soon as logged turns true.
     * Both callbacks run on the IO dispatcher, so UI work inside them must switch threads. Nothing
     * happens when userId is 0u, and onLoginFailed runs once, after the loop, only if still not
     * logged in.
     */
    fun startUp(
        onLoginSuccess: () -> Unit = {},
        onLoginFailed: () -> Unit = {}
    ) {
        if (userId != 0u) {
            viewModelScope.launch(Dispatchers.IO) {
                for (i in 1..Constants.AUTO_LOGIN_TRY_TIMES) {
                    val r = UserRequest.userLogin(talkServer,
                        userId, userPassword)
                    // A null result means no reply; the attempt still counts and the loop moves
                    // on.
                    if (r != null) {
                        if (r is LoginResponse && onResponse(r)) {
                            onLoginSuccess()
                        }
                    }
                    // After a login attempt that leaves ackCode at LOGIN_ALREADY_LOGGED, a logout is
                    // sent before the next try. The ackCode read here is whatever onResponse last
                    // stored, including from earlier requests when this attempt got no response.
                    if (ackCode == AckCode.LOGIN_ALREADY_LOGGED.toUInt()) {
                        val r = UserRequest.userLogout(talkServer, userId)
                        if (r != null) {
                            Log.d(TAG, "startUp, user logout: $r")
                        }
                    }
                    // logged is read from uiState, which onResponse sets for a successful
                    // LoginResponse.
                    if (logged) { break }
                    // Leaves without the final wait, so onLoginFailed is not delayed.
                    if (i == Constants.AUTO_LOGIN_TRY_TIMES) { break }
                    delay(Constants.AUTO_LOGIN_WAIT)
                }
                if (!logged) {
                    onLoginFailed()
                }
            }
        }
    }

    /**
     * Central handler for every server reply. It folds the reply into uiState, restarts the
     * info-message timer, and returns true only when ackCode is 0u. A failed reply changes only
     * ackCode, errMsg and infoMsg and leaves the rest of the state as it was. Any UserEvent that
     * is not one of the handled response types is logged and yields false.
     */
    fun onResponse(r: UserEvent): Boolean {
        when (r) {
            is UpdateResponse -> {
                // On success the profile fields are replaced from the reply and then saved to
                // preferences.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.update_success_msg),
                        userName = r.name,
                        userEmail = r.email,
                        userPassword = r.password,
                        userPoints = r.points,
                        userRegDate = r.regDate,
                        userLogDate = r.logDate,
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.update_failed_msg),
                    )
                }
                if (r.ackCode == 0u) {
                    saveUserProfile()
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is RegisterResponse -> {
                // A successful registration also marks the user as logged in under the new account
                // number.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.register_success_msg, r.account.toInt()),
                        userId = r.account,
                        userName = r.name,
                        userEmail = r.email,
                        userPassword = r.password,
                        userPoints = r.points,
                        userRegDate = r.regDate,
                        userLogDate = r.logDate,
                        logged = true
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.register_failed_msg),
                    )
                }
                if (r.ackCode == 0u) {
                    saveUserProfile()
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is LoginResponse -> {
                // Computed before the ack check, but only a successful login stores it. A 0u
                // result, from an empty assistant list, still logs the user in with isAsstOn false
                // and picks the login_no_service_msg text.
                val asstId = chooseAsst(r.assistants)
                _uiState.value = if (r.ackCode == 0u) {
                    // userPassword is not taken from the reply; the password already held in state
                    // stays.
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = if (asstId != 0u) {
                            app.getString(R.string.login_success_msg, r.account.toInt(), asstId.toInt())
                        } else {
                            app.getString(R.string.login_no_service_msg, r.account.toInt())
                        },
                        userId = r.account,
                        userName = r.name,
                        userEmail = r.email,
                        userPoints = r.points,
                        userRegDate = r.regDate,
                        userLogDate = r.logDate,
                        asstId = asstId,
                        logged = true
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.login_failed_msg, r.account.toInt()),
                    )
                }
                if (r.ackCode == 0u) {
                    saveUserProfile()
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is LogoutResponse -> {
                // A successful logout drops the assistant and chat but keeps userId and
                // userPassword, which a later startUp reuses.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.logout_success_msg, r.account.toInt()),
                        logged = false,
                        asstId = 0u,
                        chatOn = false,
                        chatName = "",
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.logout_failed_msg, r.account.toInt()),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is RechargeResponse -> {
                // The reply's change is stored as userChanged and its after value replaces
                // userPoints.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.recharge_success_msg, r.change.toInt(), r.after),
                        userChanged = r.change,
                        userPoints = r.after,
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.recharge_failed_msg),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is UserEvent.ResetPasswordResponse -> {
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.reset_password_success_msg),
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.reset_password_failed_msg),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is CreateChatResponse -> {
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.create_chat_success_msg),
                        chatName = r.chatName,
                        chatOn = true,
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.create_chat_failed_msg),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is CloseChatResponse -> {
                // Closing a chat records its minutes and fee, ends the chat, and replaces
                // userPoints with the balance in the reply.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.close_chat_success_msg, r.minutes.toInt(), r.fee.toInt()),
                        asstMins = r.minutes,
                        asstFee = r.fee,
                        chatOn = false,
                        chatName = "",
                        userPoints = r.after,
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.close_chat_failed_msg),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            is TalkResponse -> {
                // A successful talk reply blanks infoMsg at once instead of showing a message.
                _uiState.value = if (r.ackCode == 0u) {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = "",
                    )
                } else {
                    uiState.value.copy(
                        ackCode = r.ackCode,
                        errMsg = r.errMsg,
                        infoMsg = app.getString(R.string.talk_failed_msg),
                    )
                }
                clearInfoMsg()
                return r.ackCode == 0u
            }
            else -> {
                // Request events and any other UserEvent end up here.
                Log.e(TAG, "onResponse, ${r::class} is not a response")
            }
        }
        return false
    }

    // k: asstId, v: talkNum
    private fun chooseAsst(assistants: UIntArray): UInt {
        // The list holds pairs of assistant id then talk count. windowed(2, 2) drops an odd
        // trailing element, and a repeated id keeps its last count. The id with the fewest talks
        // wins, and an empty list gives 0u. Example: [7, 3, 9, 1] becomes {7: 3, 9: 1} and returns
        // 9.
        val talks = assistants.windowed(2, 2).associate { x ->
            x[0] to x[1]
        }
        val asst = talks.minByOrNull { it.value }
        return asst?.key ?: 0u
    }

    /**
     * Applies one UI event to state. Most branches copy uiState with a single field changed.
     * HideTextChanged, ToggleHideText and VocalIdChanged change the chat config instead, and
     * ExerciseRatingChanged changes the active exercise.
     */
    fun onUI(e: UIEvent) {
        when (e) {
            is ShowMenuChanged -> {
                _uiState.value = uiState.value.copy(showMenu = e.on)
            }
            is ToggleShowMenu -> {
                _uiState.value = uiState.value.copy(showMenu = !uiState.value.showMenu)
            }
            is ShowQuitAppDialogChanged -> {
                _uiState.value = uiState.value.copy(showQuitAppDialog = e.on)
            }
            is ShowResetPasswordDialogChanged -> {
                _uiState.value = uiState.value.copy(showResetPasswordDialog = e.on)
            }
            is ShowCreateChatDialogChanged -> {
                _uiState.value = uiState.value.copy(showCreateChatDialog = e.on)
            }
            is ShowCloseChatDialogChanged -> {
                _uiState.value = uiState.value.copy(showCloseChatDialog = e.on)
            }
            is ShowCloseSpeakingDialogChanged -> {
                _uiState.value = uiState.value.copy(showCloseSpeakingDialog = e.on)
            }
            is ShowCloseListeningDialogChanged -> {
                _uiState.value = uiState.value.copy(showCloseListeningDialog = e.on)
            }
            is ShowClearHistoryDialogChanged -> {
                _uiState.value = uiState.value.copy(showClearHistoryDialog = e.on)
            }
            is ShowLogoutDialogChanged -> {
                _uiState.value = uiState.value.copy(showLogoutDialog = e.on)
            }
            is ResponseTimeout -> {
            }
            is InfoMessageChanged -> {
                setInfoMsg(e.message, e.waitTimeout)
            }
            is UserPasswordChanged -> {
                _uiState.value = uiState.value.copy(userPassword = e.password)
            }
            is UserLogout -> {
                // Clears every account and chat field to empty or zero and then saves that. The
                // preferences then hold userId 0, so the next startUp does not try to log in.
                // Display settings such as useVoice and the dialog flags are kept.
                _uiState.value = uiState.value.copy(
                    ackCode = 0u,
                    errMsg = "",
                    infoMsg = "",
                    userId = 0u,
                    userName = "",
                    userEmail = "",
                    userPassword = 0u,
                    userChanged = 0u,
                    userPoints = 0,
                    userRegDate = "",
                    userLogDate = "",
                    logged = false,
                    asstId = 0u,
                    chatOn = false,
                    chatName = "",
                    asstMins = 0u,
                    asstFee = 0u
                )
                saveUserProfile()
            }
            is UseVoiceChanged -> {
                _uiState.value = uiState.value.copy(useVoice = e.on)
            }
            is ToggleUseVoice -> {
                _uiState.value = uiState.value.copy(useVoice = !uiState.value.useVoice)
            }
            is ChatTextChanged -> {
                // Each edit stores the text and then either starts a search or clears results.
                // Text for which hasUnicodeChar is true uses the FUZZY_QUERY_UNICODE length
                // threshold, and other text uses FUZZY_QUERY_ASCII. The launched search reads
                // chatText only once it holds the mutex, so a burst of edits searches the latest
                // text.
                _uiState.value = uiState.value.copy(chatText = e.text)
                if (e.text.hasUnicodeChar()) {
                    if (e.text.length >= Constants.FUZZY_QUERY_UNICODE) {
                        fuzzySearch(Constants.FUZZY_TEXT_LENGTH)
                    } else {
                        clearSearch()
                    }
                } else {
                    if (e.text.length >= Constants.FUZZY_QUERY_ASCII) {
                        fuzzySearch(Constants.FUZZY_TEXT_LENGTH)
                    } else {
                        clearSearch()
                    }
                }
            }
            is HideTextChanged -> {
                // These three branches change only the in-memory config state.
                _config.value = _config.value.copy(hideText = e.on)
            }
            is ToggleHideText -> {
                _config.value = _config.value.copy(hideText = !_config.value.hideText)
            }
            is VocalIdChanged -> {
                _config.value = _config.value.copy(vocalId = e.id)
            }

            is HearProgressChanged -> {
                _uiState.value = uiState.value.copy(hearProgress = e.progress)
            }
            is WaitProgressChanged -> {
                _uiState.value = uiState.value.copy(waitProgress = e.progress)
            }

            is AudioPlayChanged -> {
                // A null field keeps its previous value, so a progress tick with a null index
                // leaves audioIndex as it is.
                _uiState.value = uiState.value.copy(
                    audioIndex = e.index ?: uiState.value.audioIndex,
                    audioName = e.audio ?: uiState.value.audioName,
                    audioProgress = e.progress ?: uiState.value.audioProgress
                )
            }

            is ExerciseRatingChanged -> {
                // Mode 1u rates the open speaking exercise and 2u the listening one; any other
                // mode, or no open exercise, changes nothing. The rating is added to the running
                // score and stored on the question at e.index.
                when (uiState.value.exerciseMode) {
                    1u -> {
                        speaking.value?.let { s ->
                            _speaking.value = s.copy(
                                score = s.score + e.rating,
                                questions = s.questions.mapIndexed { i, q ->
                                    if (i != e.index) q else q.copy(score = e.rating) }.toTypedArray()
                            )
                        }
                    }
                    2u -> {
                        listening.value?.let { l ->
                            _listening.value = l.copy(
                                score = l.score + e.rating,
                                questions = l.questions.mapIndexed { i, q ->
                                    if (i != e.index) q else q.copy(score = e.rating) }.toTypedArray()
                            )
                        }
                    }
                }
            }

            is ExplodeAudioChanged -> {
                _uiState.value = uiState.value.copy(explodedAudio = e.name)
            }
            is ExplodeIndicesChanged -> {
                _uiState.value = uiState.value.copy(explodeStartIndex = e.start, explodeEndIndex = e.end)
            }
            is SearchIndexChanged -> {
                _uiState.value = uiState.value.copy(searchIndex = e.index)
            }
            is ExerciseModeChanged -> {
                _uiState.value = uiState.value.copy(exerciseMode = e.mode)
            }
            is ExerciseAnswerChanged -> {
                _uiState.value = uiState.value.copy(exerciseAnswer = e.answer)
            }
            is ExerciseAudioChanged -> {
                _uiState.value = uiState.value.copy(exerciseAudio = e.audio)
            }
        }
    }

    /**
     * Shows the message and arranges for it to clear; a negative waitTimeout keeps it until the
     * next change.
     */
    fun setInfoMsg(message: String, waitTimeout: Long = Constants.INFO_MSG_TIMEOUT) {
        _uiState.value = uiState.value.copy(infoMsg = message)
        clearInfoMsg(waitTimeout)
    }
    /**
     * Cancels any earlier timer first, so a message set just before an older timer fires still
     * gets its full timeout. With waitTimeout below zero, no timer is started.
     */
    private fun clearInfoMsg(waitTimeout: Long = Constants.INFO_MSG_TIMEOUT) {
        _clearInfoJob?.cancel()
        _clearInfoJob = if (waitTimeout >= 0) {
            viewModelScope.launch {
                delay(waitTimeout)
                _uiState.value = uiState.value.copy(infoMsg = "")
            }
        } else null
    }

    //*******************************************************************************
    //***** audio ********************************************************************
    fun startRec() { _audioHelper.startRecording(Storage.recordPath) }
    /**
     * Returns the recorder's result; userTalkAsk later reads the same recordPath file when it is
     * passed no voice bytes.
     */
    fun endRec(): Boolean { return _audioHelper.endRecording() }
    private fun loadRec(): ByteArray? { return loadBinaryFile(Storage.recordPath) }

    /**
     * Read from AudioHelper on every access. startPlay and the auto-play loop check it right after
     * starting to learn whether playback began.
     */
    val isPlaying get() = _audioHelper.isPlaying
    /**
     * Plays one file from the user's audio directory unless something is already playing. On the
     * main thread it then reports progress every PLAY_INTERVAL until AudioHelper returns null or
     * reaches 1. Time is measured in milliseconds from System.nanoTime, a monotonic clock. If the
     * file does not start, no job is created and state is untouched.
     */
    fun startPlay(fileName: String) {
        if (!isPlaying) {
            _audioHelper.startPlay(Storage.audioPath(fileName))
            val playStart = System.nanoTime() / 1000000L
            if (isPlaying) {
                _playJob = viewModelScope.launch(Dispatchers.Main) {
                    delay(Constants.PLAY_INTERVAL)
                    var prog = _audioHelper.progress
                    while (prog != null && prog < 1F) {
                        // A null index leaves audioIndex unchanged, so single plays do not move
                        // the auto-play position.
                        onUI(AudioPlayChanged(null, fileName, prog))
                        delay(Constants.PLAY_INTERVAL)
                        prog = _audioHelper.progress
                    }
                    val et = System.nanoTime() / 1000000L - playStart
                    // Example: a clip that finishes after 400 ms waits PLAY_MIN_TIME minus 400 ms
                    // more before endPlay.
                    if (et < Constants.PLAY_MIN_TIME) {
                        delay(Constants.PLAY_MIN_TIME - et) // play state lasts at least one second
                    }
                    endPlay()
                    _playJob = null
                }
            }
        }
    }
    /**
     * Stops AudioHelper and resets the name and progress in state; audioIndex is kept.
     */
    private fun endPlay() {
        _audioHelper.endPlay()
        onUI(AudioPlayChanged(null, "", 0F))
    }
    /**
     * Stops everything in order: auto-play first, which resets audioIndex to -1, then the
     * single-play job, then the player.
     */
    fun stopPlay() {
        stopAutoPlay()
        _playJob?.cancel()
        _playJob = null
        endPlay()
    }

    /**
     * Plays the answers of a run of ask/answer pairs, starting at the answer at audioIndex.
     * Answers sit at odd indices, so an even index is ignored. With autoPlayAll false, only pairs
     * whose ask carries the same instruction as the starting ask are played. Any running auto-play
     * is stopped first.
     */
    fun startAutoPlay(audioIndex: Int, autoPlayAll: Boolean) {
        if (audioIndex.isEven()) { return }
        if (_autoPlayJob != null) {
            stopAutoPlay()
        }
        talk.value.apply {
            val message =
                messages[audioIndex - 1]
            val role = message.text.getInstruction()
            // Example: audioIndex 5 drops messages 0 to 3 and pairs (4, 5), (6, 7) and so on;
            // windowed(2, 2) discards a final unpaired message. Each kept pair becomes the
            // answer's index and audio file name.
            val playList = messages
                .drop(audioIndex - 1)
                .windowed(2, 2)
                .filter {
                    autoPlayAll ||
                        it[0].text.getInstruction() == role
                }
                .map {
                    it[1].index to it[1].audio.name
                }
            _autoPlayJob = viewModelScope.launch(Dispatchers.Main) {
                // Pause after each clip: one second when playing everything, two seconds when
                // following one instruction.
                val wt = if (autoPlayAll) { 1000L } else { 2000L }
                for (audioData in playList) {
                    _audioHelper.startPlay(Storage.audioPath(audioData.second))
                    val playStart = System.nanoTime() / 1000000L
                    if (isPlaying) {
                        delay(Constants.PLAY_INTERVAL)
                        var prog = _audioHelper.progress
                        while (prog != null && prog < 1F) {
                            onUI(AudioPlayChanged(audioData.first, audioData.second, prog))
                            delay(Constants.PLAY_INTERVAL)
                            prog = _audioHelper.progress
                        }
                        val et = System.nanoTime() / 1000000L - playStart
                        if (et < Constants.PLAY_MIN_TIME) {
                            delay(Constants.PLAY_MIN_TIME - et) // play state lasts at least one second
                        }
                        endPlay()
                        delay(wt)
                    } else {
                        // A clip that fails to start ends the whole list.
                        break
                    }
                }
                // Reached only when the list ends or breaks. Cancellation skips it, and
                // stopAutoPlay clears the field itself.
                _autoPlayJob = null
            }
        }
    }
    /**
     * Cancels the loop, even mid-clip, and marks no auto-play item with index -1. It does not stop
     * the player itself; stopPlay does that through endPlay.
     */
    private fun stopAutoPlay() {
        _autoPlayJob?.cancel()
        _autoPlayJob = null
        onUI(AudioPlayChanged(-1, null, null))
    }

    //*******************************************************************************
    //***** gRPC *********************************************************************
    suspend fun userCreateChat() {
        // Needs a logged-in user with an assistant and no open chat. After a successful reply it
        // waits a second, sends the memory built from the current messages, and starts the wait
        // timer.
        if (!isAsstOn || isChatOn) { return }
        val r = UserRequest.userCreateChat(talkServer, userId, _asstId)
        if (r != null) {
            if (r is CreateChatResponse && onResponse(r)) {
                delay(1000)
                userTalkMemory()
                startWait()
            }
        }
    }
    suspend fun userCloseChat() {
        // After a successful close it waits two seconds, sends the talk-end request, and then
        // indexes the messages added during the chat.
        if (!isChatOn) { return }
        val r = UserRequest.userCloseChat(talkServer, userId)
        if (r != null) {
            if (r is CloseChatResponse && onResponse(r)) {
                delay(2000)
                userTalkEnd()
                fzfSetMessages()
            }
        }
    }
    suspend fun userSendSettings() {
        // Skipped while an ask holds _talkMutex or no chat is open; the settings are not queued
        // for later.
        if (isTalkReady) {
            userTalkSettings()
        }
    }
    /**
     * Restarts the wait: a running job is cancelled and its progress reset to zero first, then a
     * new one is timed from now.
     */
    fun startWait() {
        if (_waitJob != null) {
            stopWait()
        }
        val waitStart = System.nanoTime() / 1000000L
        // The 10-minute wait bar of StartWait.kt; at its end the bar resets and the chat closes.
        _waitJob = viewModelScope.launch(Dispatchers.Main) {
            startWait(this@PieViewModel, waitStart)
        }
    }
    /**
     * Cancels the wait job and zeroes waitProgress.
     */
    fun stopWait() {
        _waitJob?.cancel()
        _waitJob = null
        onUI(WaitProgressChanged(0F))
    }

    /**
     * Sends one ask and polls for its answer on Dispatchers.IO, returning the Job so callers can
     * wait for it or cancel it. exerciseMode is read once at the start, so the answer is handled
     * for the mode active when asked, even if it changes meanwhile. In chat mode (0u) each ask
     * also restarts the wait timer.
     */
    fun userTalkAsk(text: String, voice: ByteArray?): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val exerciseMode = uiState.value.exerciseMode
            if (exerciseMode == 0u) {
                startWait()
            }
            _talkMutex.withLock {
                // Explicit voice bytes win. Otherwise the last recording at recordPath is sent, or
                // an empty array if that file cannot be loaded.
                val audio = voice ?: (loadRec() ?: ByteArray(0))
                val r = UserRequest.userTalkAsk(
                    talkServer, userId, _asstId, text, audio)
                if (r != null) {
                    if (r is TalkResponse && onResponse(r)) {
                        // 1 / (60 * 40) = 1/2400 per step; applied once per frame at the rate the
                        // trailing comment names, the bar would fill in 60 seconds.
                        _hearStep = 1F / (60 * 40) // 40 fps
                        viewModelScope.launch(Dispatchers.Main) {
                            animateHearProgress(this@PieViewModel)
                        }
                        // poll the answer every 500 ms, at most 120 times
                        var count = 0
                        // Each pass sleeps HEAR_WAIT, then asks the server for the answer. The
                        // first non-null answer, valid or not, ends polling, because count is set
                        // to one below the limit and then incremented.
                        while (count < Constants.HEAR_TRY_TIMES) {
                            delay(Constants.HEAR_WAIT)
                            UserRequest.userHear(talkServer, _asstId, userId)?.let { (_, answer) ->
                                answer?.let {
                                    val (q, a, data) = it
                                    // Chat mode needs the question text, the answer text and
                                    // non-empty audio; the exercise modes need only the answer
                                    // text. An answer that fails this check is dropped.
                                    val valid = if (exerciseMode == 0u) {
                                        !q.isNullOrBlank() && !a.isNullOrBlank() &&
                                            data != null && data.isNotEmpty()
                                    } else {
                                        !a.isNullOrBlank()
                                    }
                                    if (valid) {
                                        when (exerciseMode) {
                                            0u -> {
                                                // Pairs take consecutive indices: serial sn puts the
                                                // ask at (sn - 1) * 2 and the answer right after it,
                                                // so sn 3 gives messages 4 and 5.
                                                val sn = _nextSn++
                                                var index = (sn - 1) * 2
                                                val stamp = Date().toStamp()!!
                                                // With no previous date, the gap counts as 10000
                                                // seconds, so the first ask starts a session unless
                                                // CHAT_TIME_INTERVAL is above 10000.
                                                val elapsed = talk.value.lastDate?.let { last ->
                                                    stamp.elapsedSeconds(last)
                                                } ?: 10000L
                                                // a stamp marked with '*' starts a new session
                                                addMessage(TalkModel.Message.onAsk(index,
                                                    if (elapsed < Constants.CHAT_TIME_INTERVAL) stamp else "$stamp*", q))
                                                index++
                                                val message = TalkModel.Message.onAnswer(index, sn, a, data)
                                                addMessage(message)
                                                // startPlay does nothing while audio is already
                                                // playing, so a new answer can arrive without being
                                                // played.
                                                startPlay(message.audio.name)
                                                // indexOfEcho(-1) checks the pair just added; a
                                                // qualifying answer index is stored as a candidate
                                                // question in both exercise configs.
                                                indexOfEcho(-1)?.let { qi ->
                                                    addSpeakingQuest(qi)
                                                    addListeningQuest(qi)
                                                }
                                                // The history entry uses the plain stamp, without
                                                // the session marker.
                                                Storage.addHistory(arrayOf(q ?: "", a ?: ""), arrayOf(stamp, ""))
                                                Log.d(TAG, "Add message pair, $sn, $q, $a, ${data?.size ?: 0}")
                                            }
                                            1u -> {
                                                // Exercise answers go only to exerciseAnswer in
                                                // state and are not added to the talk; the exercise
                                                // audio, if set, is then played.
                                                onUI(ExerciseAnswerChanged(a))
                                                uiState.value.exerciseAudio?.let { ea -> startPlay(ea) }
                                                Log.d(TAG, "Add speaking answer, $a")
                                            }
                                            2u -> {
                                                onUI(ExerciseAnswerChanged(a))
                                                uiState.value.exerciseAudio?.let { ea -> startPlay(ea) }
                                                Log.d(TAG, "Add listening answer, $a")
                                            }
                                            else -> {}
                                        }
                                    }
                                    count = Constants.HEAR_TRY_TIMES - 1
                                }
                            }
                            // The new step is the gap between the share of polls used and the
                            // bar's current progress, scaled by HEAR_INTERVAL / HEAR_WAIT and
                            // never negative. Example: after 30 of 120 polls with progress at 0.2
                            // the gap is 0.05. If the bar is already ahead, the step becomes 0 and
                            // the bar pauses.
                            count++
                            _hearStep = max(
                                (count / Constants.HEAR_TRY_TIMES.toFloat() - uiState.value.hearProgress) *
                                    Constants.HEAR_INTERVAL / Constants.HEAR_WAIT, 0F)
                        }
                    } else {
                        // For a failed TalkResponse, onResponse has already put the failure text
                        // in infoMsg.
                        Log.d(TAG, "User talk ask failed, r = $r")
                    }
                }
            }
        }
    }
    /**
     * Sends the chat config and the messages from config.startIndex on, so clearMessages limits
     * what is sent. The info message reports the result; nothing is shown when no reply arrives.
     */
    private suspend fun userTalkMemory() {
        val conf = config.value
        val memory = talk.value.getMemory(
            config.value.startIndex)
        val r = UserRequest.userTalkMem(
            talkServer, userId, _asstId, conf, memory)
        if (r != null) {
            if (r is TalkResponse && onResponse(r)) {
                setInfoMsg(app.getString(R.string.talk_mem_success_msg))
            } else {
                setInfoMsg(app.getString(R.string.talk_mem_failed_msg))
            }
        }
    }
    /**
     * Sent after a chat closes; reports success or failure in the info message, or nothing when no
     * reply arrives.
     */
    private suspend fun userTalkEnd() {
        val r = UserRequest.userTalkEnd(
            talkServer, userId, _asstId)
        if (r != null) {
            if (r is TalkResponse && onResponse(r)) {
                setInfoMsg(app.getString(R.string.talk_end_success_msg))
            } else {
                setInfoMsg(app.getString(R.string.talk_end_failed_msg))
            }
        }
    }
    /**
     * Sends the current chat config; within this class only userSendSettings calls it.
     */
    private suspend fun userTalkSettings() {
        val conf = config.value
        val r = UserRequest.userTalkSettings(
            talkServer, userId, _asstId, conf)
        if (r != null) {
            if (r is TalkResponse && onResponse(r)) {
                setInfoMsg(app.getString(R.string.talk_settings_success_msg))
            } else {
                setInfoMsg(app.getString(R.string.talk_settings_failed_msg))
            }
        }
    }

    /**
     * Builds a new TalkModel from the appended array and emits it, so collectors of talk receive a
     * new value.
     */
    private suspend fun addMessage(m: TalkModel.Message) {
        _talk.emit(TalkModel(talk.value.addMessage(m)))
    }
    /**
     * Emits only when something loads; a null load leaves talk as it is.
     */
    private suspend fun loadMessages(start: Int) {
        TalkModel.loadData(start)?.apply {
            _talk.emit(this)
        }
    }

    /**
     * Does not delete messages: it moves config.startIndex to the current message count, so the
     * next memory sent to the server starts after them.
     */
    fun clearMessages() {
        _config.value = config.value.copy(
            startIndex = talk.value.messages.size
        )
    }

    //*******************************************************************************
    //***** config *******************************************************************
    private val _config = mutableStateOf(Storage.loadConfig() ?: TalkConfig.default)
    /**
     * Chat settings, loaded from Storage at construction and reloaded in loginSetup; the memory
     * and settings requests read them.
     */
    val config: State<TalkConfig> = _config

    /**
     * Current search hits as fuzzywuzzy ExtractedResult values: display text, score and message
     * index.
     */
    private val _searchResults = mutableStateOf<Array<ExtractedResult>>(arrayOf())
    val searchResults: State<Array<ExtractedResult>> = _searchResults

    /**
     * The speaking exercise in progress, or null when none is open.
     */
    private val _speaking = mutableStateOf<SpeakingExercise?>(null)
    val speaking: State<SpeakingExercise?> = _speaking

    /**
     * Persisted speaking settings: saved exercises, candidate question indices and font size.
     * Every change below is written back through Storage right away.
     */
    var speakingConfig: SpeakingConfig = Storage.loadSpeakingConfig() ?: SpeakingConfig.default

    /**
     * Builds an exercise from all message texts with the current config; returns false when the
     * bot produced none.
     */
    fun createSpeaking(numQuest: Int): Boolean {
        SpeakingBot(talk.value.messageTexts, speakingConfig, numQuest).apply {
            _speaking.value = exercise
        }
        return speaking.value != null
    }

    /**
     * A saved exercise is appended to the config and persisted; either way, the open exercise is
     * closed.
     */
    fun finishSpeaking(saved: Boolean) {
        if (saved) {
            speaking.value?.let {
                speakingConfig = speakingConfig.copy(
                    exercises = speakingConfig.exercises + it
                )
                Storage.saveSpeakingConfig(speakingConfig)
            }
        }
        _speaking.value = null
    }

    /**
     * Appends an answer index found by indexOfEcho as a candidate question and saves the config.
     */
    private fun addSpeakingQuest(qi: Int) {
        speakingConfig = speakingConfig.copy(
            questIndices = speakingConfig.questIndices + qi
        )
        Storage.saveSpeakingConfig(speakingConfig)
    }
    /**
     * The font size lives in the config, so it is saved along with it.
     */
    fun changeSpeakingFontSize(fontSize: Float) {
        speakingConfig = speakingConfig.copy(
            fontSize = fontSize
        )
        Storage.saveSpeakingConfig(speakingConfig)
    }

    // listening
    private val _listening = mutableStateOf<ListeningExercise?>(null)
    /**
     * The listening exercise in progress, or null when none is open; it mirrors the speaking pair
     * above.
     */
    val listening: State<ListeningExercise?> = _listening

    /**
     * Persisted listening settings, written back through Storage on every change below.
     */
    var listeningConfig: ListeningConfig = Storage.loadListeningConfig() ?: ListeningConfig.default

    /**
     * Builds an exercise from all message texts with the current config; returns false when the
     * bot produced none.
     */
    fun createListening(numQuest: Int): Boolean {
        ListeningBot(talk.value.messageTexts, listeningConfig, numQuest).apply {
            _listening.value = exercise
        }
        return listening.value != null
    }
    /**
     * A saved exercise is appended to the config and persisted; either way, the open exercise is
     * closed.
     */
    fun finishListening(saved: Boolean) {
        if (saved) {
            listening.value?.let {
                listeningConfig = listeningConfig.copy(
                    exercises = listeningConfig.exercises + it
                )
                Storage.saveListeningConfig(listeningConfig)
            }
        }
        _listening.value = null
    }
    /**
     * Appends an answer index found by indexOfEcho as a candidate listening question and saves the
     * config.
     */
    private fun addListeningQuest(qi: Int) {
        listeningConfig = listeningConfig.copy(
            questIndices = listeningConfig.questIndices + qi
        )
        Storage.saveListeningConfig(listeningConfig)
    }
    fun changeListeningFontSize(fontSize: Float) {
        listeningConfig = listeningConfig.copy(
            fontSize = fontSize
        )
        Storage.saveListeningConfig(listeningConfig)
    }

    //*******************************************************************************
    //***** search text **************************************************************
    private fun indexOfEcho(endIndex: Int): Int? {
        // Decides whether the answer at endIndex, or the last message when -1 is passed, becomes
        // an exercise question, returning its index or null. The index must be odd, meaning an
        // answer. If its ask carries an instruction, only PRACTICE_BY_SERVER, TRANS_TO_CHINESE and
        // TRANS_TO_ENGLISH qualify. Otherwise an answer with an instruction never qualifies. A
        // pair whose ask fails hasLetterChar and whose answer fails hasUnicodeChar qualifies only
        // when the latest instruction at or before it is ECHO_IN_ENGLISH.
        talk.value.messageTexts.let {
            val i = if (endIndex == -1) { it.lastIndex } else { endIndex }
            if (!i.isEven() && i < it.size) {
                val q = it[i - 1]
                val a = it[i]
                val role = q.getInstruction()
                if (role != null) {
                    return when (role) {
                        Instruction.PRACTICE_BY_SERVER -> i
                        Instruction.TRANS_TO_CHINESE -> i
                        Instruction.TRANS_TO_ENGLISH -> i
                        else -> null
                    }
                } else if (a.getInstruction() != null) {
                    return null
                } else if (
                    !q.hasLetterChar() &&
                    !a.hasUnicodeChar()
                ) {
                    getLastInstruction(it, 0, i)?.let { last ->
                        Log.d(TAG, "indexOfEcho: last instruction, $last")
                        when (last) {
                            Instruction.ECHO_IN_ENGLISH -> return i
                            else -> {}
                        }
                    }
                }
            }
        }
        return null
    }
    /**
     * Scans start..end inclusive and returns the instruction of the last string that begins with
     * '['; null when none does.
     */
    private fun getLastInstruction(messages: Array<String>, start: Int, end: Int): String? {
        return messages
            .slice(IntRange(start, end))
            .findLast { it.firstOrNull() == '[' }?.getInstruction()
    }

    /**
     * Brings the native index up to date without re-adding anything. Fuzzy reports how many
     * messages it holds, and only texts at or after that position are added, with instructions
     * dropped. An empty index is first sized to the current count. The same is then done for
     * session stamps, after dateIndices is rebuilt.
     */
    private suspend fun fzfSetMessages() = _fzfMutex.withLock {
        talk.value
            .messageTexts.let {
                val count = Fuzzy.getMessageNum().toInt()
                if (count == 0) {
                    Fuzzy.initMessages(it.size.toLong())
                }
                if (count < it.size) {
                    it.forEachIndexed { i, s ->
                        if (i >= count) {
                            Fuzzy.addMessage(s.dropInstruction())
                        }
                    }
                }
            }
        // Keeps the messages whose date ends in '*'. Example: dates ["s1*", "", "s2", "", "s3*"]
        // give pairs (0, s1*) and (4, s3*), so dateIndices becomes [0, 4].
        val ds = talk.value.dates
            .mapIndexed { i, s ->
                if (s.isNotBlank() && s.last() == '*') {
                    i to s
                } else { null }
            }
            .filterNotNull()
        dateIndices = ds
            .map { it.first }
            .toTypedArray()
        ds.map { it.second }
            .let {
                val count = Fuzzy.getStampNum().toInt()
                if (count == 0) {
                    Fuzzy.initStamps(it.size.toLong())
                }
                if (count < it.size) {
                    it.forEachIndexed { i, t ->
                        if (i >= count) {
                            Fuzzy.addStamp(t.toDateStamp())
                        }
                    }
                }
            }
    }

    /**
     * A query made only of digits is treated as a date and searched among stamps; anything else is
     * searched among message texts. Any hit clears the exploded audio and its index range.
     */
    private suspend fun fzfSearch(limit: Int) = _fzfMutex.withLock {
        val search = uiState.value.chatText.trim()
        if (TextUtils.isDigitsOnly(search)) {
            fzfSearchStamps(search, limit)
        } else {
            fzfSearchMessages(search, limit)
        }
        if (searchResults.value.isNotEmpty()) {
            onUI(ExplodeAudioChanged(""))
            onUI(ExplodeIndicesChanged(-1, -1))
        }
    }
    /**
     * Keeps at most FUZZY_SEARCH_NUM results. Each result's index is a stamp position, turned into
     * the message index through dateIndices, and the stamp text becomes the shown string.
     */
    private fun fzfSearchStamps(s: String, limit: Int) {
        if (Fuzzy.getStampNum().toInt() == 0) { return }
        Fuzzy.fuzzyMatch("Stamps", Constants.FZF_ALGOS[0],
            false, false,
            true, s)
        val rn = Fuzzy.getResultNum().toInt()
        Log.d(TAG, "fzfSearchStamps: result num, $rn")
        val n = min(rn, Constants.FUZZY_SEARCH_NUM)
        _searchResults.value = Array(n) {
            val m = Fuzzy.getResult(it.toLong())
            // dateIndices to map stamp => message
            val i = dateIndices[m.index.toInt()]
            val start = m.start.toInt()
            val end = m.end.toInt()
            val score = m.score.toInt()
            Log.d(TAG, "fzfSearchStamps ($i): $start - $end, $score")
            val stamp = Fuzzy.getStamp(m.index)
            ExtractedResult(stamp, score, i)
        }
    }
    /**
     * Keeps at most FUZZY_SEARCH_NUM hits, each shown as a snippet of about limit characters
     * around the match. Texts for which hasUnicodeChar is true get half the limit, rounded down.
     */
    private fun fzfSearchMessages(s: String, limit: Int) {
        if (Fuzzy.getMessageNum().toInt() == 0) { return }
        Fuzzy.fuzzyMatch("Messages", Constants.FZF_ALGOS[0],
            false, false,
            true, s)
        val rn = Fuzzy.getResultNum().toInt()
        Log.d(TAG, "fzfSearch result num: $rn")
        val n = min(rn, Constants.FUZZY_SEARCH_NUM)
        _searchResults.value = Array(n) {
            val m = Fuzzy.getResult(it.toLong())
            val i = m.index.toInt()
            val start = m.start.toInt()
            val end = m.end.toInt()
            val score = m.score.toInt()
            Log.d(TAG, "fzfSearch ($i): $start - $end, $score")
            Fuzzy.getMessage(i.toLong())!!.let { msg ->
                var lm = limit
                if (msg.hasUnicodeChar()) {
                    // chinese character takes more hits
                    lm /= 2
                }
                // Three cases, with lm 20 and a 50-character text. A match ending at or before 20
                // shows the first 20 characters plus '...'. A later match starting at 30 shows
                // '...' and the last 20 characters. A match starting at 10 and ending after 20
                // shows '...', characters 10 to 29, and '...'.
                ExtractedResult(
                    if (end <= lm) {
                        msg.take(lm) +
                            if (msg.length > lm) { "..." } else { "" }
                    } else if (msg.length - start <= lm) {
                        (if (start > 0) { "..." } else { "" }) +
                            msg.substring(start)
                    } else {
                        (if (start > 0) { "..." } else { "" }) +
                            msg.substring(start, start + lm) +
                            "..."
                    }, score, i
                )
            }
        }
    }
    /**
     * Alternative search with the fuzzywuzzy library over all message texts. The snippet starts at
     * the first case-insensitive literal occurrence of the query, or at 0 when there is none. When
     * that position is past 5, the snippet shows the first five characters, '...', then text from
     * the match, and the total stays within limit. Example: limit 30 and a match at 12 in a
     * 100-character text give 5 + 3 + 22 = 30 characters.
     */
    private fun wuzzySearch(limit: Int)
    {
        val message = talk.value.messageTexts.toList()
        val search = uiState.value.chatText
        val results = FuzzySearch.extractTop(search, message, Constants.FUZZY_SEARCH_NUM)
        _searchResults.value = results.map { result ->
            var index = result.string.indexOf(search, ignoreCase = true)
            if (index == -1) {
                index = 0
            }
            val lm = min(index + limit - 8, result.string.length)
            ExtractedResult(
                if (index > 5) {
                    result.string.take(5) +
                    "..." + result.string.substring(index, lm)
                } else {
                    result.string.take(limit)
                }, result.score, result.index
            )
        }.toTypedArray()
    }
    /**
     * Launches fzfSearch on viewModelScope and returns its Job; each call is a separate coroutine
     * that waits its turn on _fzfMutex.
     */
    private fun fuzzySearch(limit: Int): Job
    {
        return viewModelScope.launch {
            fzfSearch(limit)
        }
    }
    /**
     * Empties the results and sets searchIndex to -1.
     */
    private fun clearSearch()
    {
        _searchResults.value = arrayOf()
        _uiState.value = uiState.value.copy(searchIndex = -1)
    }

    /**
     * Timing check of the native index. It fills the index with count rounds of seven fixed sample
     * strings mixing ASCII and CJK text, then logs how long the adds and one search took. It also
     * logs the leading results.
     */
    private fun fzfTest(count: Int = 100000)
    {
        var t = System.currentTimeMillis()
        Fuzzy.initMessages(count.toLong() * 7)
        for (i in 1..count) {
            Fuzzy.addMessage("fooBarbaz1")
            Fuzzy.addMessage("foo bar baz")
            Fuzzy.addMessage("/AutomatorDocument.icns")
            Fuzzy.addMessage("大漠孤烟直，长河落日圆")
            Fuzzy.addMessage("一条大河波浪宽，风吹稻花香两岸")
            Fuzzy.addMessage("一条大河波浪宽，风吹稻花香两岸")
            Fuzzy.addMessage("大漠孤烟直，长河落日圆")
        }
        t = System.currentTimeMillis() - t
        Log.d(TAG, "fzfTest: set messages ($count), $t")
        Log.d(TAG, "fzfTest: get message 0, ${Fuzzy.getMessage(0)}")
        Log.d(TAG, "fzfTest: get message 1, ${Fuzzy.getMessage(1)}")
        t = System.currentTimeMillis()
        Fuzzy.fuzzyMatch("Messages", Constants.FZF_ALGOS[0],
            false, false,
            true, "大河浪")
        t = System.currentTimeMillis() - t
        Log.d(TAG, "fzfTest: search ($count), ${t}")
        val rc = Fuzzy.getResultNum()
        Log.d(TAG, "fzfTest: result num, $rc")
        for (r in 0..min(6L, rc)) {
            val m = Fuzzy.getResult(r)
            Log.d(TAG, "fzfTest: result($r), ${m.index}, ${m.start} - ${m.end}, ${m.score}")
        }
    }
    /**
     * Timing check of fuzzywuzzy: count rounds of four ratio comparisons, logging the total
     * milliseconds.
     */
    private fun wuzzyTest(count: Int = 100000)
    {
        var t = System.currentTimeMillis()
        for (i in 1..count) {
            FuzzySearch.ratio("mysmilarstring", "myawfullysimilarstirng")
            FuzzySearch.ratio("mysmilarstring", "mysimilarstring")
            FuzzySearch.ratio("大漠孤烟直，长河落日圆", "大河")
            FuzzySearch.ratio("大漠孤烟直，长河落日圆", "大河浪")
        }
        t = System.currentTimeMillis() - t
        Log.d(TAG, "wuzzyTest: search ($count): ${t}")
    }

    /**
     * Rewrites the stored history with synthetic times. Starting from a fixed instant, each
     * even-index message gets the current stamp, and the clock then moves forward by a random 0 to
     * 799 seconds. Odd-index messages keep their dates. The generator is seeded with the current
     * time, so each run differs.
     */
    private fun createHistory()
    {
        TalkModel.loadMessages(0)?.apply {
            val r = Random(System.currentTimeMillis())
            var date = "2025-02-12_10:08:29".toInstant()!!
            val messages = this.map { m ->
                if (!m.index.isEven()) m else {
                    val stamp = date.toStamp()!!
                    date = date.plusSeconds((r.nextFloat() * 800).toLong())
                    m.copy(date = stamp)
                }
            }
            TalkModel(messages.toTypedArray())
                .history
                .let { Storage.saveHistory(it) }
        }
    }

    /**
     * Missing keys read as 0 or empty. Stored Ints are converted to UInt bit for bit, so a value
     * written by saveUserProfile comes back unchanged.
     */
    private fun loadUserProfile()
    {
        _uiState.value = uiState.value.copy(
            userId = _preferences.getInt(
                Constants.USER_ACCOUNT, 0).toUInt(),
            userName = _preferences.getString(
                Constants.USER_NAME, "") ?: "",
            userEmail = _preferences.getString(
                Constants.USER_EMAIL, "") ?: "",
            userPassword = _preferences.getInt(
                Constants.USER_PASSWORD, 0).toUInt(),
            userPoints = _preferences.getInt(
                Constants.USER_POINTS, 0),
        )
    }
    /**
     * Writes the profile with commit, which blocks until the file is written. UInt values go in
     * through toInt, so ids above Int.MAX_VALUE are stored as negative numbers and restored by
     * loadUserProfile.
     */
    private fun saveUserProfile()
    {
        uiState.value.apply {
            with(_preferences.edit()) {
                putInt(Constants.USER_ACCOUNT, userId.toInt())
                putString(Constants.USER_NAME, userName)
                putString(Constants.USER_EMAIL, userEmail)
                putInt(Constants.USER_PASSWORD, userPassword.toInt())
                putInt(Constants.USER_POINTS, userPoints)
                commit()
            }
        }
    }

}
