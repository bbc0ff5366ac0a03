package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * How a reply is parsed: parsePattern "python-parser" uses pythonParser, "text-interception" uses
 * textInterception, any other pattern keeps the raw reply.
 */
public class Response {
    private String parsePattern;
    private PythonParser pythonParser;
    private TextInterception textInterception;

    public String getParsePattern() {
        return parsePattern;
    }

    public PythonParser getPythonParser() {
        return pythonParser;
    }

    public TextInterception getTextInterception() {
        return textInterception;
    }

    public void setParsePattern(String parsePattern) {
        this.parsePattern = parsePattern;
    }

    public void setPythonParser(PythonParser pythonParser) {
        this.pythonParser = pythonParser;
    }

    public void setTextInterception(TextInterception textInterception) {
        this.textInterception = textInterception;
    }
}
