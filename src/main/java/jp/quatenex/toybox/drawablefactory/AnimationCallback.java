package jp.quatenex.toybox.drawablefactory;

/**
 * アニメーションの開始/終了タイミングをイベントで受け取るためのコールバック。
 */
public interface AnimationCallback {

    /**
     * アニメーションの開始時に呼ばれる。
     */
    void onStart();

    /**
     * アニメーションの終了時に呼ばれる。
     */
    void onEnd();
}
