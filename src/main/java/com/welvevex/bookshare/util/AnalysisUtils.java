package com.welvevex.bookshare.util;

import android.content.Context;

import com.welvevex.bookshare.tool.Connection;

/**
 * 이전 기능흐름분석 템플릿
 * 이 기능분석 클라스를 통해 UI에서 사용할수 있는 휴대단말의 기능흐름을 분석한다.
 */
public class AnalysisUtils {

    // 로그취급 Flag를 지정한다.
    // true 로그를 취급한다.
    // false 로그를 취급하지 않는다.
    // 이 Flag가 false일때는 기능분석을 하지 않는다.
    public static final boolean      ENABLE_LOGGER     = true;

    /**
     * One logger is shared by every static call below. Its Handler binds to the Looper of the
     * thread that first loads this class, so that first use must happen on a thread with a Looper.
     * Otherwise the no-argument Handler constructor throws.
     */
    private static JAPLogger log = new JAPLogger();

    // --- 모듈 아이디 ------------------------------------------

    /// <summary>
    /// 동화
    /// </summary>
    public static final String MODU_ID_001 = "001";

    /// <summary>
    /// 영어
    /// </summary>
    public static final String MODU_ID_002 = "002";

    /// <summary>
    /// 학습카드
    /// </summary>
    public static final String MODU_ID_003 = "003";

    /// <summary>
    /// 정규과정
    /// </summary>
    public static final String MODU_ID_004 = "004";

    /// <summary>
    /// 동요
    /// </summary>
    public static final String MODU_ID_005 = "005";

    /// <summary>
    /// 학습
    /// </summary>
    public static final String MODU_ID_006 = "006";

    /// <summary>
    /// 레벨테스트
    /// </summary>
    public static final String MODU_ID_007 = "007";

    /// <summary>
    /// 아동전구
    /// </summary>
    public static final String MODU_ID_008 = "008";

    /// <summary>
    /// x8줄글
    /// </summary>
    public static final String MODU_ID_009 = "009";

    /// <summary>
    /// 청소년전구
    /// </summary>
    public static final String MODU_ID_010 = "010";

    /// <summary>
    /// 명언
    /// </summary>
    public static final String MODU_ID_011 = "011";

    /// <summary>
    /// 몬테소리
    /// </summary>
    public static final String MODU_ID_012 = "012";

    public static final String MODU_ID_013 = "013";

    /// <summary>
    /// x8급수
    /// </summary>
    public static final String MODU_ID_014 = "014";

    /// <summary>
    /// 응용
    /// </summary>
    public static final String MODU_ID_015 = "015";
    // --- 기능동작 아이디 ------------------------------------------

    /**
     * 테스트화면 아이디
     * 테스트화면에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */

    /// <summary>
    /// TEST - [유형화면]
    /// </summary>
    public static final String PAGE_ID_001 = "001";

    //---------------------- 전구 ----------------------------------------------------
    ///<summary>
    /// TMENU-메뉴
    /// T01-메뉴, 컨테스트, 동화, 몬테소리
    /// <summary>
    public static final String PAGE_ID_002 = "002";

    /// <summary>
    /// T60-아동전구
    /// </summary>
    public static final String PAGE_ID_003 = "003";

    /// <summary>
    /// T62-청소년전구
    /// </summary>
    public static final String PAGE_ID_004 = "004";

    /// <summary>
    /// T30-전구게임
    /// </summary>
    public static final String PAGE_ID_005 = "005";

    // --------------------------------------------------------------

    // --------------------- 영어 -----------------------------------------------------

    /// <summary>
    /// T03-기본과정(영요ID001-영어)
    /// </summary>
    public static final String PAGE_ID_006 = "006";

    /// <summary>
    /// T31-영요(동요 + 영요)
    /// </summary>
    public static final String PAGE_ID_007 = "007";

    /// <summary>
    /// T03-기본과정
    /// </summary>
    public static final String PAGE_ID_008 = "008";

    // --------------------------------------------------------------

    // --------------------- 컨테스트 -------------------------------------------------

    /// <summary>
    /// TCON01-콘테스트 V2
    /// </summary>
    public static final String PAGE_ID_009 = "009";

    /// <summary>
    /// TCON02-콘테스트
    /// </summary>
    public static final String PAGE_ID_010 = "010";

    /// <summary>
    /// TCON03-콘테스트-게임
    /// </summary>
    public static final String PAGE_ID_011 = "011";

    /// <summary>
    /// TCONTEST 02. 콘테스트 화면
    /// </summary>
    public static final String PAGE_ID_012 = "012";

    /// <summary>
    /// Activity
    /// </summary>
    public static final String PAGE_ID_013 = "013";

    /// <summary>
    /// 응용
    /// </summary>
    public static final String PAGE_ID_014 = "014";

    public static final String PAGE_ID_015 = "015";


    /**
     * 커버 아이디
     * 커버에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_001 = "001";    //게임스타트
    /**
     * IDs in the MODU, PAGE, OPER, TYPE and PROD groups reuse the same strings. For example,
     * MODU_ID_001, PAGE_ID_001, OPER_ID_001, TYPE_ID_001 and PROD_ID_001 are all "001", so a value
     * alone never tells which group it came from.
     */
    public static final String OPER_ID_002 = "002";    //도전과제
    public static final String OPER_ID_003 = "003";    //시나리오(콘테스트) - 가입전 승급시험 응시 
    public static final String OPER_ID_004 = "004";    //설치 서비스(기관설치)
    public static final String OPER_ID_005 = "005";

    /**
     * 설정 아이디
     * 설정화면에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_006 = "006";    //기관로그인
    public static final String OPER_ID_007 = "007";    //기관로그아웃
    public static final String OPER_ID_008 = "008";    //기관 학원설정
    public static final String OPER_ID_009 = "009";    //기관 추가설정
    public static final String OPER_ID_010 = "010";    //재설치 서비스(기관설치)
    public static final String OPER_ID_011 = "011";    //게임수준 설정(통합콘테스트)
    public static final String OPER_ID_012 = "012";    //배경음 설정(통합콘테스트)

    /**
     * 기관관목 모듈 아이디
     * 기관관목 모듈(기관관목 관리 모듈)에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_013 = "013";     //기관관목 다운로드
    public static final String OPER_ID_014 = "014";     //기관 관목설정

    /**
     * 도감 아이디
     * 도감에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_015 = "015";    //게임스타트(미션정보)
    public static final String OPER_ID_016 = "016";    //게임내 수준체크 평가(재도전)
    public static final String OPER_ID_017 = "017";    //게임내 수행 인증(재도전)

    /**
     * 콘테스트 아이디
     * 콘테스트 메인화면에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_018 = "018";    //시나리오(콘테스트) - 승급 테스트 응시 
    public static final String OPER_ID_019 = "019";    //자격 응시(콘테스트) - 콘테스트 자격 응시

    /**
     * OMR화면 아이디
     * 문제풀이 화면내부에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String OPER_ID_020 = "020";     //자정만료에 따른 시험 검사   
    public static final String OPER_ID_021 = "021";     //수준평가 시작
    public static final String OPER_ID_022 = "022";     //단계채점 시작
    public static final String OPER_ID_023 = "023";     //OMR 서비스

    /**
     * 이전 기능 아이디
     * 이전에서 발생하는 UI(User Interface) 기능동작을 정의한다.
     */
    public static final String TYPE_ID_001 = "001";

    /**
     * 제품 아이디
     */
    public static final String PROD_ID_001 = "001";

    /**
     * 이전 환경설정 (현재는 아무 동작도 하지 않는다)
     * @param isDebug   디버그로 설정할때: true, 릴리즈로 설정할때: false
     */
    public static void setDebugMode(boolean isDebug) {
        if ( !ENABLE_LOGGER ) return;
    }

    /**
     * 이전 On-Line전송 설정 (현재는 아무 동작도 하지 않는다)
     * @param ctx   Context
     */
    public static void updateOnlineConfig(Context ctx) {
        if ( !ENABLE_LOGGER ) return;
    }

    /**
     * On-Line전송 시간 설정 (현재는 아무 동작도 하지 않는다)
     */
    public static void openActivityDurationTrack(boolean openActivityDurationtrace) {
        if ( !ENABLE_LOGGER ) return;
    }

    /**
     * 포커스 들어올때 (현재는 아무 동작도 하지 않는다)
     * @param ctx   Context
     */
    public static void onResume(Context ctx) {
        if ( !ENABLE_LOGGER ) return;
    }

    /**
     * 포커스 날아갈때 (현재는 아무 동작도 하지 않는다)
     * @param ctx   Context
     */
    public static void onPause(Context ctx) {
        if ( !ENABLE_LOGGER ) return;
    }

    /**
     * 유형화면의 개시통지
     * @param pageId   화면 아이디
     */
    public static void onPageStart(String pageId) {
        // With ENABLE_LOGGER set to false, every tracing call returns here before reading the
        // session or touching the logger.
        if ( !ENABLE_LOGGER ) return;
        // A null page ID, or a session userID of 0, drops the event silently. Otherwise the fixed
        // string "PageStart" is the module and pageId is the code.
        if ( pageId != null && Connection.INSTANCE.session.userID != 0L ) {
            log.trace("PageStart", pageId);
        }
    }

    /**
     * 유형화면의 종료통지
     * @param pageId   화면 아이디
     */
    public static void onPageEnd(String pageId) {
        if ( !ENABLE_LOGGER ) return;
        // Same rule as onPageStart. A start and its end are only paired in the log if userID stays
        // nonzero between the two calls.
        if ( pageId != null && Connection.INSTANCE.session.userID != 0L ) {
            log.trace("PageEnd", pageId);
        }
    }

    /**
     * UI 기능분석
     * @param ctx   Context (클라스 이름을 모듈로 사용한다)
     * @param function_id   기능 아이디
     */
    public static void onEvent(Context ctx, String function_id) {
        if ( !ENABLE_LOGGER ) return;
        // ctx must be non-null whenever a trace is sent, because its simple class name becomes the
        // module. For example, a context of class MainActivity logs module "MainActivity" with
        // function_id as the code.
        if ( function_id != null && Connection.INSTANCE.session.userID != 0L ) {
            log.trace(ctx.getClass().getSimpleName(), function_id);
        }
    }

    /**
     * URL 404
     * @param url   URL 주소
     */
    public static void onReceivedError(String url) {
        if ( !ENABLE_LOGGER ) return;
        // A null URL returns before the session is read. Otherwise the URL itself is the trace
        // code under the module "URL404".
        if ( url == null ) return;
        if ( Connection.INSTANCE.session.userID != 0L ) {
            log.trace("URL404", url);
        }
    }

}
