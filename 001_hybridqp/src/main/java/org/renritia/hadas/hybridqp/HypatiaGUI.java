/*
 * Builds a Swing window for typing a continuous query, running or stopping it through a HybridQP
 * processor, and viewing two graphs plus a text log. The frame registers itself as the processor's
 * OutputListener, so each line the processor reports arrives through output and is appended to the
 * bottom text area. The Display menu hands a fixed file name to a ParserAndWalkerExecutor and
 * shows the graph it yields in the right-hand pane, while displayJGraph fills the lower-left pane.
 * Both display methods can be called from any thread: off the event thread they hand the view swap
 * to Swing and wait for it to finish.
 */
package org.renritia.hadas.hybridqp;

import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.renritia.hadas.asmworkflow.ParserAndWalkerExecutor;
import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;
import org.renritia.hadas.hybridqp.Log.Log;

public class HypatiaGUI extends javax.swing.JFrame implements OutputListener
{
    /**
     * Query engine that receives the editor text on Run and the stop request on Stop; only the
     * two-argument constructor sets it.
     */
    HybridQP processor;
    /**
     * Turns a named description file into the operator graph shown in the right pane; like
     * processor, it stays null under the no-argument constructor.
     */
    ParserAndWalkerExecutor executor;

    /**
     * Creates new form HypatiaGUI
     */
    public HypatiaGUI(String servCatalogFilename, String servInstCatalogFilename) 
    {
        // The frame is passed in as the OutputListener, so text the processor emits reaches
        // outputTextArea through output.
        processor = new HybridQP(servCatalogFilename, servInstCatalogFilename, this);
        executor = new ParserAndWalkerExecutor();
        initComponents();
    }
    
    /**
     * Builds only the layout; the Run, Stop and Display handlers dereference processor or
     * executor, which this constructor leaves null.
     */
    public HypatiaGUI()
    {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Widgets are created first and then nested: jSplitPane2 puts the output log below
        // everything else, jSplitPane1 splits the upper part into a left column and the
        // operator-graph pane, and guiJSplitPane stacks the query editor over the query-graph
        // pane.
        jSplitPane2 = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        outputTextArea = new javax.swing.JTextArea();
        jSplitPane1 = new javax.swing.JSplitPane();
        guiJSplitPane = new javax.swing.JSplitPane();
        leftJPanel = new javax.swing.JPanel();
        queryTextAreaJScrollPane = new javax.swing.JScrollPane();
        queryJTextArea = new javax.swing.JTextArea();
        runJButton = new javax.swing.JButton();
        stopJButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        queryWorkflowJScrollPane = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        operatorWorkflowJScrollPane = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        joinJMenuItem = new javax.swing.JMenuItem();
        timeWindowJMenuItem = new javax.swing.JMenuItem();
        tupleWindowJMenuItem = new javax.swing.JMenuItem();

        // Closing the window ends the JVM; no stopQuery call is made on the way out.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Vertical split whose top becomes jSplitPane1 and whose bottom is the scrolling output
        // log, with the divider starting 426 pixels down.
        jSplitPane2.setDividerLocation(426);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        outputTextArea.setColumns(20);
        outputTextArea.setRows(5);
        jScrollPane2.setViewportView(outputTextArea);

        jSplitPane2.setBottomComponent(jScrollPane2);

        // jSplitPane1 keeps the default horizontal orientation, so its two components sit side by
        // side with the divider 706 pixels from the left.
        jSplitPane1.setDividerLocation(706);

        // In a vertical split, setLeftComponent and setRightComponent place the top and bottom
        // parts, so the query editor sits above the query-graph pane.
        guiJSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        queryJTextArea.setColumns(20);
        queryJTextArea.setRows(5);
        // Sample query shown at start-up; Run reads whatever the area holds at click time, so
        // edits take effect with no other step.
        queryJTextArea.setText("SELECT *  FROM profile AS p, location [range 1] AS l\n WHERE p.age >= 21 \n   AND l.nickname = p.nickname\n   AND distance(lat, lon, 48.85889, 2.29583) < 2.0;");
        queryTextAreaJScrollPane.setViewportView(queryJTextArea);

        runJButton.setText("Run");
        runJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The Run handler's checked exception cannot leave actionPerformed, so it is
                // logged here and the frame keeps running.
                try
                {
                    runJButtonActionPerformed(evt);
                } catch (CyclicHypergraphException e)
                {
                    Log.err.println(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        stopJButton.setText("Stop");
        stopJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopJButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Query");

        // Buttons and label form a column to the left of the query editor; the editor stretches
        // horizontally from 588 pixels and keeps a fixed height of 124 pixels.
        javax.swing.GroupLayout leftJPanelLayout = new javax.swing.GroupLayout(leftJPanel);
        leftJPanel.setLayout(leftJPanelLayout);
        leftJPanelLayout.setHorizontalGroup(
            leftJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftJPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(leftJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(leftJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(runJButton, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                        .addComponent(stopJButton, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                    .addComponent(jLabel1))
                .addGap(15, 15, 15)
                .addComponent(queryTextAreaJScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                .addContainerGap())
        );
        leftJPanelLayout.setVerticalGroup(
            leftJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftJPanelLayout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(leftJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, leftJPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(stopJButton)
                        .addGap(18, 18, 18)
                        .addComponent(runJButton))
                    .addComponent(queryTextAreaJScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        guiJSplitPane.setLeftComponent(leftJPanel);

        // jPanel2 is an empty white placeholder, preferring 701 by 255 pixels, shown in the
        // lower-left pane until displayJGraph replaces the viewport view with a graph.
        jPanel2.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 701, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 255, Short.MAX_VALUE)
        );

        queryWorkflowJScrollPane.setViewportView(jPanel2);

        guiJSplitPane.setRightComponent(queryWorkflowJScrollPane);

        jSplitPane1.setLeftComponent(guiJSplitPane);

        operatorWorkflowJScrollPane.setBackground(new java.awt.Color(255, 255, 255));

        // jPanel1 plays the same placeholder role, at 754 by 404, for the right-hand operator pane
        // that the Display menu fills.
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 754, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 404, Short.MAX_VALUE)
        );

        operatorWorkflowJScrollPane.setViewportView(jPanel1);

        jSplitPane1.setRightComponent(operatorWorkflowJScrollPane);

        jSplitPane2.setLeftComponent(jSplitPane1);

        // Each Display item processes a different fixed file and shows the resulting graph; the
        // three handlers differ only in the file name.
        jMenu1.setText("Display");

        joinJMenuItem.setText("Join");
        joinJMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                joinJMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(joinJMenuItem);

        timeWindowJMenuItem.setText("Time-based window");
        timeWindowJMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timeWindowJMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(timeWindowJMenuItem);

        tupleWindowJMenuItem.setText("Tuple-based window");
        tupleWindowJMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tupleWindowJMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(tupleWindowJMenuItem);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 964, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE)
        );

        // pack sizes the frame from the preferred sizes set above, with the content pane
        // preferring 964 by 515 pixels plus the menu bar.
        pack();
    }

    /**
     * The buttons are never disabled, so Run and Stop stay clickable in any order and each click
     * goes straight to the processor.
     */
    private void stopJButtonActionPerformed(java.awt.event.ActionEvent evt) {
        processor.stopQuery();
    }

    /**
     * Sends the editor text unchanged to the processor on the event thread; the listener in
     * initComponents catches the cyclic-hypergraph failure.
     */
    private void runJButtonActionPerformed(java.awt.event.ActionEvent evt) throws CyclicHypergraphException
    {
        String query = queryJTextArea.getText();
        processor.executeQuery(query);
    }

    /**
     * processASM is called before getJGraph is read, and because menu handlers run on the event
     * thread, displayOperatorJGraph takes its direct branch.
     */
    private void joinJMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        executor.processASM("symmetricHashJoin.txt");
        displayOperatorJGraph(executor.getJGraph());
    }

    private void timeWindowJMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        executor.processASM("timeBasedWindow.txt");
        displayOperatorJGraph(executor.getJGraph());
    }

    private void tupleWindowJMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        executor.processASM("tupleBasedWindow.txt");
        displayOperatorJGraph(executor.getJGraph());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {

        // Both catalog file names are required positional arguments; with fewer than two, the
        // array index throws before any window is made.
        final String servCatalogFilename = args[0];
        final String servInstCatalogFilename = args[1];
        
        // The frame is built and shown on the event thread, as Swing expects for component
        // creation.
        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                new HypatiaGUI(servCatalogFilename, servInstCatalogFilename).setVisible(true);
            }
        });
    }

    private javax.swing.JSplitPane guiJSplitPane;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JMenuItem joinJMenuItem;
    private javax.swing.JPanel leftJPanel;
    /**
     * Viewport target swapped by displayOperatorJGraph; it starts out showing jPanel1.
     */
    private javax.swing.JScrollPane operatorWorkflowJScrollPane;
    /**
     * Receives processor text through output, one line per call.
     */
    private javax.swing.JTextArea outputTextArea;
    private javax.swing.JTextArea queryJTextArea;
    private javax.swing.JScrollPane queryTextAreaJScrollPane;
    /**
     * Viewport target swapped by displayJGraph; it starts out showing jPanel2.
     */
    private javax.swing.JScrollPane queryWorkflowJScrollPane;
    private javax.swing.JButton runJButton;
    private javax.swing.JButton stopJButton;
    private javax.swing.JMenuItem timeWindowJMenuItem;
    private javax.swing.JMenuItem tupleWindowJMenuItem;

    @Override
    public void output(String data) 
    {
        // A newline is added after each message, so callers pass single lines without their own
        // terminator.
        outputTextArea.append(data + "\n");
    }
    
    /**
     * Shows the given graph in the lower-left pane in place of whatever was there.
     */
    protected void displayJGraph(final JGraph graph) 
    {
        // SwingUtilities.invokeAndWait throws an Error when called from the event thread, so that
        // case swaps the view directly.
        if (SwingUtilities.isEventDispatchThread())
        {
            queryWorkflowJScrollPane.setViewportView(graph);
            queryWorkflowJScrollPane.validate();
            queryWorkflowJScrollPane.repaint();

            Log.out.println("DISPLAYING WORKFLOW");
        }
        else
        {
            final JGraph graphHandle = graph;
            Runnable renderWorkflow = new Runnable()
            {
                public void run()
                {
                    queryWorkflowJScrollPane.setViewportView(graphHandle);
                    jPanel2.validate();
                    jPanel2.repaint();

                    Log.out.println("DISPLAYING WORKFLOW");
                }
            };

            try
            {
                // Blocks the calling thread until the swap has run, so on return the graph is
                // installed; an interruption or a failure inside the Runnable is printed and not
                // passed on.
                SwingUtilities.invokeAndWait(renderWorkflow);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Mirror of displayJGraph for the right-hand operator pane, with the same event-thread split
     * and the same blocking hand-off.
     */
    protected void displayOperatorJGraph(final JGraph graph) 
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            operatorWorkflowJScrollPane.setViewportView(graph);
            operatorWorkflowJScrollPane.validate();
            operatorWorkflowJScrollPane.repaint();

            Log.out.println("DISPLAYING OPERATOR WORKFLOW");
        }
        else
        {
            final JGraph graphHandle = graph;
            Runnable renderWorkflow = new Runnable()
            {
                public void run()
                {
                    operatorWorkflowJScrollPane.setViewportView(graphHandle);
                    operatorWorkflowJScrollPane.validate();
                    operatorWorkflowJScrollPane.repaint();

                    Log.out.println("DISPLAYING WORKFLOW");
                }
            };

            try
            {
                SwingUtilities.invokeAndWait(renderWorkflow);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
