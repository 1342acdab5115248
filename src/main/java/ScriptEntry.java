/**
 * 解析以'@'分隔的一行数据：第1、2个字段为整数，第3个字段为字符串。
 */

public class ScriptEntry {
    public int progress;
    public int score;
    public String savedName;


    /**
     * Indices 1 to 3 are the first three '@'-separated fields described above.
     */
    public ScriptEntry(String line){
        progress = GameCanvas.getCsvIntWithSep(line, 1, '@');
        score = GameCanvas.getCsvIntWithSep(line, 2, '@');
        savedName = GameCanvas.extractField(line,3, '@');

    }


}
