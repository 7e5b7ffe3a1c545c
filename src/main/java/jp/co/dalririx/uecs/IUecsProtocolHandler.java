package jp.co.dalririx.uecs;

public interface IUecsProtocolHandler {

    /**
     * The node binds one receive socket to this UDP port for each handler.
     */
    public int getPort();

    /**
     * 処理実装
     * 
     * @param req
     *            入力データ
     * @param res
     *            出力データ
     */
    public void handle(UecsRequest req, UecsResponse res) throws Exception;

    /**
     * 例外ハンドラ実装
     * 
     * @param req
     *            入力データ
     * @param res
     *            出力データ
     */
    public void handleException(UecsRequest req, UecsResponse res,
            Exception e);
}
