package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Map;

/**
 * Public entry point for the SAT and NFC-e calls. Every method logs its arguments at level 1 on
 * entry and its outcome at level 16 on exit. Each method returns a status code, or throws if the
 * TRATAEXCECAO setting asks for exceptions.
 */
public class TelleviaMobile  implements PrinterManager.PrinterManagerListener {

	/**
	 * Static, so one SatNativo is shared by every TelleviaMobile instance in the process.
	 */
	public static SatNativo satNativo;

	private NFCe nf;

	private Context context;

	/**
	 * While this is false, each NFC-e method calls construtorNFCe before touching nf.
	 */
	private boolean iniciadoNFCe = false;

	private Map<String, String> mpConstFramework;

	/**
	 * Opens a SAT coupon. It returns 1 on success. On failure it returns the error code, or throws
	 * TelleviaException unless TRATAEXCECAO is exactly "FALSE".
	 */
	public int aCFAbrir_SAT(String pszCPFouCNPJ, String pstrIEOuIDContribuinte, String nDestinoCupom,
			String infAdElegContrib, String RazaoSAT, String IMSAT, String pszPrefixoSegurado,
			String pszNumeroSegurado) {

		log(1, "aCFAbrir_SAT(" + pszCPFouCNPJ + ", " + pstrIEOuIDContribuinte + ", "
				+ nDestinoCupom + ", " + infAdElegContrib + ", "
				+ RazaoSAT + ", " + IMSAT + ", "
				+ pszPrefixoSegurado + ", " + pszNumeroSegurado + ")");
		try {
			construtorSatNativo();
			// Each null argument goes to the backend as an empty string, so the backend never
			// receives null.
			satNativo.aCFAbrir_SAT_Backend(
					pszCPFouCNPJ == null ? "" : pszCPFouCNPJ,
					pstrIEOuIDContribuinte == null ? "" : pstrIEOuIDContribuinte,
					nDestinoCupom == null ? "" : nDestinoCupom,
					infAdElegContrib == null ? "" : infAdElegContrib,
					RazaoSAT == null ? "" :  RazaoSAT,
					IMSAT == null ? "" : IMSAT,
					pszPrefixoSegurado == null ? "" : pszPrefixoSegurado,
					pszNumeroSegurado == null ? "" : pszNumeroSegurado);

			log(16, "aCFAbrir_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFAbrir_SAT(").append(e.getCode()).append(": ").append(e.getMessage()).append(")");

			log(16, strBuilder.toString());

			// The check is case-sensitive and exact. Any value other than "FALSE" turns the
			// checked error into an unchecked TelleviaException with the same code and message. The
			// TRATAEXCECAO key must be present in mpConstFramework.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());
			return e.getCode();
		}
	}

	/**
	 * Follows the same pattern as aCFAbrir_SAT: null becomes "", success returns 1, and errors are
	 * returned or rethrown according to TRATAEXCECAO.
	 */
	public int aCFCancelarAcrescimoItem_SAT(String numeroItem) {
		log(1, "aCFCancelarAcrescimoItem_SAT(" + numeroItem + ")");
		try {
			construtorSatNativo();
			satNativo.aCFCancelarAcrescimoItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarAcrescimoItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarAcrescimoItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage())
					.append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());
			return e.getCode();
		}
	}

	/**
	 * Cancels the surcharge on one item. It shares fnCancelarDescAcresItemPersistencia with the
	 * discount cancel, and only the "ACRESCIMO"/"DESCONTO" selector differs.
	 */
	public int aCFCancelarAcrescimo_NFCe(String numItem) {
		log(1, "aCFCancelarAcrescimo_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			// The auxiliary XML is generated before every NFC-e operation, so the operation after
			// it works on the current state.
			nf.GerarXmlAuxiliar();
			// numItem is passed through unchanged, null included. The SAT methods, by contrast,
			// replace null with "".
			retorno = nf.fnCancelarDescAcresItemPersistencia(numItem, "ACRESCIMO");

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(retorno).append(", ")
					.append("Acrescimo cancelado no item ").append(numItem).append(")");

			log(16, strBuilder.toString());
			return retorno;

		} catch (TelleviaException e) {
			// With TRATAEXCECAO set to "FALSE", the error is logged by message and its code
			// returned as the result. Otherwise the same exception is logged with toShowLogger and
			// rethrown.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarAcrescimo_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	public int aCFCancelarDescontoItem_NFCe(String numItem) {
		log(1, "aCFCancelarDescontoItem_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarDescAcresItemPersistencia(numItem, "DESCONTO");

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(retorno).append(", ")
					.append("Desconto cancelado no item ").append(numItem).append(")");

			log(16, strBuilder.toString());
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarDescontoItem_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	public int aCFCancelarDescontoItem_SAT(String numeroItem) {
		log(1, "aCFCancelarDescontoItem_SAT(" + numeroItem + ")");
		try {
			construtorSatNativo();
			satNativo.aCFCancelarDescontoItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarDescontoItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarDescontoItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage())
					.append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());

			return e.getCode();
		}
	}

	/**
	 * Removes part of an item's quantity rather than the whole item. numItem and quantidade are
	 * passed on as given.
	 */
	public int aCFCancelarItemParcial_NFCe(String numItem, String quantidade) {
		log(1, "aCFCancelarItemParcial_NFCe(" + numItem + ", " + quantidade + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemParcialNFCePersistencia(numItem, quantidade);

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItemParcial_NFCe(").append(retorno).append(", ")
					.append("Item cancelado parcialmente: ").append(numItem).append(")");

			log(16, strBuilder.toString());

			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItemParcial_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItemParcial_NFCe( ").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * On success, returns whatever fnCancelarItemNFCePersistencia returns, not a fixed 1 as the
	 * SAT methods do.
	 */
	public int aCFCancelarItem_NFCe(String numItem) {
		log(1, "aCFCancelarItem_NFCe(" + numItem + ")");

		try {
			int retorno;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemNFCePersistencia(numItem);

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItem(").append(retorno).append(", ").append("Item cancelado: ").append(numItem)
					.append(")");

			log(16, strBuilder.toString());

			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItem(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			} else {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFCancelarItem(").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * SAT counterpart of the item cancel. It re-runs construtorSatNativo on every call, like the
	 * other SAT methods.
	 */
	public int aCFCancelarItem_SAT(String numeroItem) {
		log(1, "aCFCancelarItem_SAT(" + numeroItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarItem_SAT_Backend(numeroItem == null ? "" : numeroItem);

			log(16, "aCFCancelarItem_SAT(" + 1 + ")");
			return 1;

		} catch (TelleviaCheckedException e) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("aCFCancelarItem_SAT(").append(e.getCode()).append(": ").append(e.getMessage()).append(")");

			log(16, strBuilder.toString());

			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				throw new TelleviaException(e.getCode(), e.getMessage());

			return e.getCode();
		}
	}

	/**
	 * Configures COFINS by rate for the current item. The array order (situation, rate) is the
	 * parameter order handed to fnConfigCofinsAliq.
	 */
	public int aCFConfCofinsAliq_NFCe(String pszSituacaoTributaria, String pszAliquota) {
		log(1, "aCFConfCofinsAliq_NFCe(" + pszSituacaoTributaria + ", " + pszAliquota + ")");

			try {
				int retorno;
				String arParametros[] = new String[2];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsAliq(arParametros);

				// Set only after fnConfigCofinsAliq returns. An exception skips it, so the
				// process-wide flag marks only a successful COFINS configuration.
				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinsAliq_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsAliq_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsAliq_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Non-taxed COFINS takes just the situation code, in slot 0.
	 */
	public int aCFConfCofinsNT_NFCe(String pszSituacaoTributaria) {
		log(1, "aCFConfCofinsNT_NFCe(" + pszSituacaoTributaria + ")");

		try {
			int retorno;
			String arParametros[] = new String[1];
			arParametros[0] = pszSituacaoTributaria;

			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();
			retorno = nf.fnConfigCofinsNT(arParametros);
			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsNT_NFCe(" + retorno + ")");
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsNT_NFCe(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsNT_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * Slot order is situation, base, rate. Reordering the assignments changes what
	 * fnConfigCofinsOutr reads.
	 */
	public int aCFConfCofinsOutr_NFCe(String pszSituacaoTributaria, String pszBaseCalculo, String pszAliquota) {
		log(1, "aCFConfCofinsOutr_NFCe(" + pszSituacaoTributaria + ", " + pszBaseCalculo + ", " + pszAliquota + ")");

			try {
				int retorno;
				String arParametros[] = new String[3];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszBaseCalculo;
				arParametros[2] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsOutr(arParametros);

				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinsOutr_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsOutr_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinsOutr_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * COFINS by quantity takes the per-unit value in reais in slot 1, where the rate-based variant
	 * takes a percentage.
	 */
	public int aCFConfCofinsQtde_NFCe(String pszSituacaoTributaria, String pszAliquotaEmReais) {
		log(1, "aCFConfCofinsQtde_NFCe(" + pszSituacaoTributaria + ", " + pszAliquotaEmReais + ")");

			try {
				int retorno;
				String arParametros[] = new String[2];
				arParametros[0] = pszSituacaoTributaria;
				arParametros[1] = pszAliquotaEmReais;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfigCofinsQtde(arParametros);

				Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

				log(16, "aCFConfCofinQtde_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinQtde_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				}else{
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCofinQtde_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Goes through the NFC-e object despite the _SAT suffix, so it also depends on construtorNFCe.
	 */
	public int aCFConfCofinsSn_SAT(String pszSituacao) {
		log(1, "aCFConfCofinsSn_SAT(" + pszSituacao + ")");

		try {
			int retorno;
			String arParametros[] = new String[1];
			arParametros[0] = pszSituacao;

			if (!iniciadoNFCe)
				construtorNFCe();

			retorno = nf.fnConfigCofinssn(arParametros);
			log(16, "aCFConfCofinsSn_SAT(" + retorno + ")");
			return retorno;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsSn_SAT(").append(e.getMessage()).append(")");

				log(16, strBuilder.toString());
				return e.getCode();

			}else{
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("aCFConfCofinsSn_SAT(").append(((TelleviaException) e).toShowLogger()).append(")");

				log(16, strBuilder.toString());
				throw e;
			}
		}
	}

	/**
	 * Fuel data for the current item. All 14 arguments are copied, in order, into slots 0 to 13
	 * and passed as given.
	 */
	public int aCFConfCombustivel_NFCe(String pszCodigoANP, String pszDescricaoANP, String pszPercentualGlp,
			String pszPercentualGasNac, String pszPercentualGasImp, String pszValorPartida, String pszCodigoCODIF,
			String pszQtdeTempAmbiente, String pszUFConsumo, String pszCIDE, String pszQBCProd, String pszValorAliqProd,
			String pszVPartidaQtde, String pszDecstaque) {

		log(1, "aCFConfCombustivel_NFCe(" + pszCodigoANP + ", " + pszDescricaoANP + ", "
				+ pszPercentualGlp + ", " + pszPercentualGasNac + ", "
				+ pszPercentualGasImp + ", " + pszValorPartida + ", "
				+ pszCodigoCODIF + ", " + pszQtdeTempAmbiente + ", "
				+ pszUFConsumo + ", " + pszCIDE + ", "
				+ pszQBCProd + ", " + pszValorAliqProd + ", "
				+ pszVPartidaQtde + ", "+ pszDecstaque + ")");

			try {
				int retorno;
				// The size must stay 14, one slot per argument. Adding an argument means growing
				// the array and keeping the slot order.
				String arParametros[] = new String[14];
				arParametros[0] = pszCodigoANP;
				arParametros[1] = pszDescricaoANP;
				arParametros[2] = pszPercentualGlp;
				arParametros[3] = pszPercentualGasNac;
				arParametros[4] = pszPercentualGasImp;
				arParametros[5] = pszValorPartida;
				arParametros[6] = pszCodigoCODIF;
				arParametros[7] = pszQtdeTempAmbiente;
				arParametros[8] = pszUFConsumo;
				arParametros[9] = pszCIDE;
				arParametros[10] = pszQBCProd;
				arParametros[11] = pszValorAliqProd;
				arParametros[12] = pszVPartidaQtde;
				arParametros[13] = pszDecstaque;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();
				retorno = nf.fnConfCombustivel(arParametros);

				log(16, "aCFConfCombustivel_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCombustivel_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfCombustivel_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Configures ICMS 00. Three extra settings come from configuration rather than the caller: the
	 * technical note version, and the FCP rate when that version is 400 or above.
	 */
	public int aCFConfICMS00_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota) {
		log(1, "aCFConfICMS00_NFCe(" + pszOrigemMercadoria + ", "
				+ pszSituacaoTributaria + ", " + pszBaseCalculo + ", " + pszAliquota + ")");

			try {
				int retorno, iVersaoNT;
				// Five slots are allocated but only four come from arguments. Slot 4 is filled
				// below from configuration.
				String parametros[] = new String[5];
				parametros[0] = pszOrigemMercadoria;
				parametros[1] = pszSituacaoTributaria;
				parametros[2] = pszBaseCalculo;
				parametros[3] = pszAliquota;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				// Not caught here if the stored value is not an integer. The resulting
				// NumberFormatException is not a TelleviaException, so it escapes whatever
				// TRATAEXCECAO says.
				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// For example, a stored VersaoNT of "400" puts the configured ICMS00 pFCP in slot
				// 4, while "310" leaves it as "".
				if (iVersaoNT >= 400)
					parametros[4] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
				else
					parametros[4] = "";

				retorno = nf.fnConfigIcms00(parametros);

				// Keeps the caller's ICMS rate in a static field shared across the process. Like
				// the flag below, it is set only when fnConfigIcms00 succeeds.
				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS00_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS00_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS00_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * ICMS 10 takes a caller-supplied FCP rate in slot 4. Slots 9 and 10 are filled from
	 * configuration (pFCP and pFCPST) only from technical note 400 onward.
	 */
	public int aCFConfICMS10_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota, String pszAliquotaFCP, String pszAliquotaSt, String pszBaseCalculoSt,
			String ppszMVAAjustado, String pszModalidadeDeterminacaoBcST) {
		log(1,
				"aCFConfICMS10_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria +
						", " + pszBaseCalculo + ", " + pszAliquota + ", " + pszAliquotaFCP + ", " +
						pszAliquotaSt + ", " + pszBaseCalculoSt + ", " + ppszMVAAjustado +
						", " + pszModalidadeDeterminacaoBcST + ")");

			try {
				int retorno, iVersaoNT;
				// Eleven slots: nine from arguments and two from configuration.
				String arParametros[] = new String[11];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszAliquota;
				arParametros[4] = pszAliquotaFCP;
				arParametros[5] = pszAliquotaSt;
				arParametros[6] = pszBaseCalculoSt;
				arParametros[7] = ppszMVAAjustado;
				arParametros[8] = pszModalidadeDeterminacaoBcST;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// Below version 400 both FCP slots are sent as empty strings, never null.
				if(iVersaoNT >= 400) {
					arParametros[9] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
					arParametros[10] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
				} else {
					arParametros[9] = "";
					arParametros[10] = "";
				}

				retorno = nf.fnConfigIcms10(arParametros);

				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS10_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS10_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS10_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * Slot 4 is the rate and slot 3 the base reduction. Slot 7 is the configured ICMS20 pFCP from
	 * version 400 onward, otherwise "".
	 */
	public int aCFConfICMS20_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszReducaoBaseCalculo, String pszAliquota,
			String pszMotivoDesoneracao, String pszValorDesoneracao) {
		log(1, "aCFConfICMS20_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria +
						", " + pszBaseCalculo + ", " + pszReducaoBaseCalculo + ", " + pszAliquota + ", " +
						pszMotivoDesoneracao + ", " + pszValorDesoneracao + ")");

			try {
				int retorno, iVersaoNT;
				String arParametros[] = new String[8];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszReducaoBaseCalculo;
				arParametros[4] = pszAliquota;
				arParametros[5] = pszMotivoDesoneracao;
				arParametros[6] = pszValorDesoneracao;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// The same version rule as ICMS00, reading the ICMS20 key instead.
				if (iVersaoNT >= 400)
					arParametros[7] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
				else
					arParametros[7] = "";

				retorno = nf.fnConfigIcms20(arParametros);

				Utils.pszGuardaValorpICMS = pszAliquota;
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS20_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS20_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS20_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

	/**
	 * ICMS 30 takes the caller's FCP-ST rate in slot 8 and adds the configured ICMS30 pFCPST in
	 * slot 9.
	 */
	public int aCFConfICMS30_NFCe(String pszOrigemMercadoria, String pszSituacaoTributaria, String pszBaseCalculo,
			String pszAliquota, String pszAliquotaSt, String pszBaseCalculoSt, String ppszMVAAjustado,
			String pszModalidadeDeterminacaoBcST, String pszAliquotaFCPST) {
		log(1,
				"aCFConfICMS30_NFCe(" + pszOrigemMercadoria + ", " + pszSituacaoTributaria + ", " + pszBaseCalculo +
				", " + pszAliquota + ", " + pszAliquotaSt + ", " + pszBaseCalculoSt + ", " +
						ppszMVAAjustado + ", " + pszModalidadeDeterminacaoBcST + ", " + pszAliquotaFCPST +")");

			try {
				int retorno, iVersaoNT;
				// Ten slots: nine from arguments and one from configuration.
				String arParametros[] = new String[10];
				arParametros[0] = pszOrigemMercadoria;
				arParametros[1] = pszSituacaoTributaria;
				arParametros[2] = pszBaseCalculo;
				arParametros[3] = pszAliquota;
				arParametros[4] = pszAliquotaSt;
				arParametros[5] = pszBaseCalculoSt;
				arParametros[6] = ppszMVAAjustado;
				arParametros[7] = pszModalidadeDeterminacaoBcST;
				arParametros[8] = pszAliquotaFCPST;

				if (!iniciadoNFCe)
					construtorNFCe();

				nf.GerarXmlAuxiliar();

				iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

				// Only the FCP-ST value is read here. ICMS30 has no plain pFCP lookup, unlike
				// ICMS00 and ICMS20.
				if (iVersaoNT >= 400)
					arParametros[9] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
				else
					arParametros[9] = "";

				retorno = nf.fnConfigIcms30(arParametros);
				Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

				log(16, "aCFConfICMS30_NFCe(" + retorno + ")");
				return retorno;

			} catch (TelleviaException e) {
				if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS30_NFCe(").append(e.getMessage()).append(")");

					log(16, strBuilder.toString());
					return e.getCode();

				} else {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("aCFConfICMS30_NFCe(").append(((TelleviaException) e).toShowLogger()).append(")");

					log(16, strBuilder.toString());
					throw e;
				}
			}
	}

}
