package br.com.tellevia.framework.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executa fora da thread de quem chama as tarefas de impressao que esperam pelo servico da
 * impressora (PrinterManager aguarda o bind em laco).
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

	/** Uma thread so: os trabalhos chegam a impressora na ordem em que foram pedidos. */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(tarefa -> {
		Thread thread = new Thread(tarefa, "TelleviaPrinterTasks");
		thread.setDaemon(true);
		return thread;
	});

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	public void executeTask(Runnable tarefa) {
		executor.execute(tarefa);
	}
}
