/**
 * 解析以'@'分隔的一行数据：第1、2个字段为整数，第3个字段为字符串。
 */

public class ScriptEntry {
    public int id;
    public int type;
    public String argument;


    /**
     * Fields are 1-based and split on '@'; for "3@7@text", id is 3, type is 7 and argument is
     * "text".
     */
    public ScriptEntry(String line){
        id = GameCanvas.getCsvIntWithSep(line, 1, '@');
        type = GameCanvas.getCsvIntWithSep(line, 2, '@');
        argument = GameCanvas.extractField(line,3, '@');

    }


}
