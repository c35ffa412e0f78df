/*
 * Plain holder pairing a name with a string of data to write, through getters and setters with no
 * validation.
 */
package cn.renlario.aonicardv.bean;

public class BlueTestBean {
    private String name;
    private String writeData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWriteData() {
        return writeData;
    }

    public void setWriteData(String writeData) {
        this.writeData = writeData;
    }
}
