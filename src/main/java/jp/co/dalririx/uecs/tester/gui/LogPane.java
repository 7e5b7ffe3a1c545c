/*
 * Shows a text area and points System.out and System.err at it. Printed bytes collect in a buffer
 * until the PrintStream flushes, then they are decoded and appended on the Swing event thread.
 * Node start and stop events are logged through the runtime logger with the current date.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;

/**
 * ログ表示GUI
 */
public class LogPane extends BasePane {

	/** serial */
	private static final long serialVersionUID = 1L;

	public LogPane(TesterNode node) {
		super(node);

        JTextArea textArea = new JTextArea(6, 85);
        textArea.setEditable( false );

        JScrollPane scrollPane = new JScrollPane(textArea);
		this.add(scrollPane, BorderLayout.CENTER);

        // With autoflush on, println and byte-array writes trigger flush, which pushes the
        // buffered text to the area. The bytes are decoded with the charset named by the
        // file.encoding property.
        PrintStream ps = new PrintStream( new JTextAreaOutputStream( textArea, System.getProperty( "file.encoding" ) ), true );
        System.setOut( ps );
        // Both streams share one buffer and one area from now on, so later printStackTrace output
        // from anywhere appears here.
        System.setErr( ps );
}

	/**
	 * テキストエリア出力
	 */
	private class JTextAreaOutputStream extends OutputStream {
		private ByteArrayOutputStream os;
		private JTextArea ta;
		private String encoding;
		public JTextAreaOutputStream( JTextArea ta, String encoding ){
			this.ta = ta;
			this.encoding = encoding;
			this.os = new ByteArrayOutputStream();
		}
		/**
		 * This only buffers the byte; nothing reaches the text area until flush runs.
		 */
		public void write( int b ) throws IOException {
			os.write( b );
		}
		public void flush() throws IOException {
			// Swing components are updated on the event thread, so the append is queued there
			// instead of being done on the writing thread.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					// 取り出してから消すまでの間に書かれたバイトを失わない
					synchronized ( os ) {
						try {
							ta.append( new String( os.toByteArray(), encoding ) );
						}
						catch ( UnsupportedEncodingException e ) {
						}
						// The buffer is reset even when decoding fails, so those bytes are
						// discarded and never appended.
						os.reset();
					}
				}
			} );
		}
	}

	@Override
	public void nodeStarted(TesterNode node) {
		// The message pattern gets the current date as its only argument.
		TesterRuntime.getLogger().info( TesterRuntime.getMessage("msg.node_start", new Date()) );
	}

	@Override
	public void nodeStopped(TesterNode node) {
		TesterRuntime.getLogger().info( TesterRuntime.getMessage("msg.node_stop", new Date()) );
	}
}
