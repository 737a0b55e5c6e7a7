/*
 * Runs a command shell as a child process and uses a Swing window as its console. Each line typed
 * into the text field is sent to the shell's standard input when Enter is pressed. Two background
 * threads copy the shell's standard output and error output into the text area. The constructor
 * builds the window before it starts the process, then blocks until the shell exits.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

// 执行命令

/**
 * 使用 Runtime 处理直接执行的命令
 */
public class RuntimeExample extends JFrame {

    private JTextArea textArea;

    private JTextField textField;

    /**
     * Stays null until initProcess assigns it, so pressing Enter before then sends nothing.
     */
    private PrintWriter writer;

    public RuntimeExample() {
        // init must run first because initProcess and both reader threads write into textArea.
        init();
        initProcess();
    }

    public void init() {
        textArea = new JTextArea(20, 80);
        textArea.setEditable(false);
        textField = new JTextField(30);
        textField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (writer != null) {
                        textArea.setText("");
                        // The CRLF ends the command line for the shell, and flush pushes the
                        // buffered text through at once so the shell receives it.
                        writer.print(textField.getText() + "\r\n");
                        writer.flush();
                        textField.setText("");
                    }
                }
            }
        });
        Container pane = this.getContentPane();
        JScrollPane sp = new JScrollPane();
        sp.setViewportView(textArea);
        pane.add(sp, BorderLayout.CENTER);
        pane.add(textField, BorderLayout.SOUTH);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.pack();
        textField.grabFocus();
        this.setVisible(true);
    }

    public static void main(String args[]) {
        new RuntimeExample();
    }

    public void initProcess() {
        Runtime rt = Runtime.getRuntime();
        try {
            Process p = rt.exec("cmd");
            // 控制台输入
            writer = new PrintWriter(p.getOutputStream());
            // 使用独立的线程来处理 Process 的输出和错误内容
            Thread errThread = new Thread(new StreamReader(p.getErrorStream()));
            // One thread per stream keeps both pipes drained while this thread is blocked in
            // waitFor.
            Thread inThread = new Thread(new StreamReader(p.getInputStream()));
            errThread.start();
            inThread.start();
            // Blocks the constructor's thread until the shell exits, so the constructor returns
            // only after that.
            int retCode = p.waitFor();
            System.out.println("Exit Value = " + retCode);
        } catch (Exception ex) {
            // Shows the failure, such as exec being unable to start the process, in the window.
            textArea.append(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public class StreamReader implements Runnable {

        InputStream is;

        public StreamReader(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                String line;
                BufferedReader d = new BufferedReader(new InputStreamReader(is));
                // readLine returns null once the process closes the stream, which ends this
                // thread.
                while ((line = d.readLine()) != null) {
                    textArea.append(line + "\n");
                }
                d.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
